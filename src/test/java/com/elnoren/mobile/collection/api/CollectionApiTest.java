/*
 * Drives CollectionApi against a StubServer through one collection's life: it adds a topic item,
 * loads it by type and source id, cancels it by the id the server assigned, and cancels it again
 * to see the failure. Every callback appends to results, and await idles the main looper, where
 * the tasks post their results. The assertions read results by index, so they rely on results
 * arriving in call order.
 */
package com.elnoren.mobile.collection.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.elnoren.mobile.collection.bean.CollectionInfo;
import com.elnoren.stub.StubServer;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectionApiTest {
    private StubServer stub;
    private final List<Object> results = new ArrayList<>();
    private final TaskCallbackAdapter callback = new TaskCallbackAdapter() {
        @Override
        public void onPostExecute(Object result) {
            results.add(result);
        }
    };

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** Idles the main looper until done, as the tasks post their results there. */
    public static void await(Callable<Boolean> done) throws Exception {
        // Gives up after 500 rounds, each sleeping 20 ms and advancing the looper by 20 ms, which
        // is about ten seconds of waiting. The final check then fails the test if done is still
        // false.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.call());
    }

    @Test
    public void addedItemIsLoadedThenCancelledById() throws Exception {
        CollectionApi api = CollectionApi.getInstance(RuntimeEnvironment.getApplication());
        CollectionInfo info = new CollectionInfo();
        info.setType(CollectionInfo.TYPE_TOPIC);
        info.setSourceId("42");
        info.setTitle("Topic 42");
        api.addCollection(info, callback);
        await(() -> results.size() == 1);
        // A successful add shows a "Collected" toast.
        assertEquals("Collected", ShadowToast.getTextOfLatestToast());
        // The id is assigned by the server and read back from the TData result. The later load and
        // cancel calls depend on it.
        String id = ((CollectionInfo) ((TData) results.get(0)).getData()).getId();

        api.loadCollections(CollectionInfo.TYPE_TOPIC, "42", callback);
        await(() -> results.size() == 2);
        CollectionInfo loaded = ((TDataList<CollectionInfo>) results.get(1)).getData().getList().get(0);
        assertEquals(id, loaded.getId());
        assertEquals("Topic 42", loaded.getTitle());
        // A freshly added item loads with its collected count at 1.
        assertEquals(1, loaded.getCollected());

        // Three calls are queued before waiting. Their results are expected to arrive in order:
        // the cancel, then the load, then the repeat cancel.
        api.cancelCollection(id, callback);
        api.loadCollections(CollectionInfo.TYPE_TOPIC, "42", callback);
        api.cancelCollection(id, callback);
        await(() -> results.size() == 5);
        assertEquals(1, ((TData) results.get(2)).getResult());
        // After the cancel, the item still loads, but with its collected count back at 0.
        assertEquals(0, ((TDataList<CollectionInfo>) results.get(3)).getData().getList().get(0).getCollected());
        // Cancelling it again fails, with the server's message shown.
        assertEquals("No such collection", ShadowToast.getTextOfLatestToast());
    }
}
