/*
 * Tests AttentionManager's cache of follow states between the signed-in user and other people,
 * backed by a StubServer with 150 users. Each person has a puid "p" plus i and a uid "u" plus i,
 * and the signed-in user is u0, that is p0. The follow links give the expected states: 1 when p0
 * follows the person, 2 when only they follow p0, 3 for a mutual follow, and 0 for none. Results
 * arrive through the callback, cache misses are queued and flushed after a second, and
 * FollowChangedEvents on the default EventBus update the cache while the manager is registered.
 */
package com.elnoren.mobile.contacts.cache;

import static org.junit.Assert.assertEquals;

import com.elnoren.mobile.contacts.event.FollowChangedEvent;
import com.elnoren.stub.ContactEndpoints;
import com.elnoren.stub.StubServer;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AttentionManagerTest {
    private StubServer stub;
    private AttentionManager manager;
    private final List<Integer> delivered = new ArrayList<>();
    private final TaskCallback callback = new TaskCallback() {
        @Override
        public void onPostExecute(Object result) {
            delivered.add(((List<?>) result).size());
        }
    };

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start();
        System.setProperty("elnoren.user.id", "u0");
        for (int i = 0; i < 150; i++) {
            ContactEndpoints.addUser("p" + i, "u" + i, "N" + i);
        }
        // p1 is followed by p0 (state 1), p2 follows p0 (state 2), p3 and p0 follow each other
        // (state 3), and the rest have no link (state 0).
        ContactEndpoints.follow("p0", "p1");
        ContactEndpoints.follow("p2", "p0");
        ContactEndpoints.follow("p0", "p3");
        ContactEndpoints.follow("p3", "p0");
        manager = new AttentionManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        manager.unregisterEventBus();
        stub.stop();
    }

    /**
     * Polls for up to 1000 rounds of 20 ms, idling the main looper each time, and then asserts
     * once more so that a timeout fails.
     */
    static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(true, done.call());
    }

    @Test
    public void fetchesStatesThenAnswersFromCache() throws Exception {
        manager.fetchFollowStates(Arrays.asList("p1", "p2"), Arrays.asList("u3", "u4"), callback);
        await(() -> delivered.size() == 1);
        assertEquals(1, manager.getStateByPuid("p1"));
        assertEquals(2, manager.getStateByPuid("p2"));
        assertEquals(3, manager.getStateByUid("u3"));
        assertEquals(0, manager.getStateByUid("u4"));
    }

    @Test
    public void missIsQueuedAndFlushedAfterASecond() throws Exception {
        // A cache miss answers 0 at once and queues the puid. The flush after a second of looper
        // time fetches its real state.
        assertEquals(0, manager.getStateByPuid("p1"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        await(() -> manager.getStateByPuid("p1") == 1);
    }

    @Test
    public void followChangeUpdatesCacheUntilUnregistered() throws Exception {
        manager.fetchFollowStates(Arrays.asList("p2"), null, callback);
        await(() -> delivered.size() == 1);
        EventBus.getDefault().post(new FollowChangedEvent("p2", null, true));
        // p2 already follows p0, so a follow from p0 makes the state mutual, which is 3.
        assertEquals(3, manager.getStateByPuid("p2"));
        manager.unregisterEventBus();
        EventBus.getDefault().post(new FollowChangedEvent("p2", null, false));
        // Once unregistered, the unfollow event is not seen, and the cached state stays 3.
        assertEquals(3, manager.getStateByPuid("p2"));
        // Registers the manager again so that tearDown's unregisterEventBus finds it registered.
        EventBus.getDefault().register(manager);
    }

    @Test
    public void sendsAtMost100NewIdsPerCall() throws Exception {
        List<String> puids = new ArrayList<>();
        for (int i = 0; i < 150; i++) {
            puids.add("p" + i);
        }
        // Of 150 new puids, only the first 100 are fetched by this call, so u120 is still unknown
        // (state 0).
        manager.fetchFollowStates(puids, null, callback);
        await(() -> delivered.size() == 1);
        assertEquals(0, manager.getStateByUid("u120"));
        manager.fetchFollowStates(puids, null, callback);
        await(() -> delivered.size() == 2);
        // The first callback gets 100 states. The second call fetches the remaining 50 and reports
        // all 150.
        assertEquals(Arrays.asList(100, 150), delivered);
    }
}
