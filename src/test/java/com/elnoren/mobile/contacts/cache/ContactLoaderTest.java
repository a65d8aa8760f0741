/*
 * Tests ContactLoader against a StubServer. A lookup of an unknown key fetches the contact, stores
 * it through the loader's dao, and then answers from there. The tests also cover the failure
 * cases: fetches that fail are retried up to three times, a key that is already loading answers
 * null, and so does a key the server does not return. A list of keys is loaded in chunks of 1000
 * with one callback. Pointing the API base at an unused port makes every fetch fail.
 */
package com.elnoren.mobile.contacts.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.stub.ContactEndpoints;
import com.elnoren.stub.StubServer;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactLoaderTest {
    private StubServer stub;
    private ContactLoader loader;
    private final List<Object> answers = new ArrayList<>();
    /**
     * Collects every answer, including nulls, in arrival order.
     */
    private final ContactLoader.ContactCallback callback = answers::add;

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start();
        loader = new ContactLoader(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private void offline(boolean off) {
        // Port 1 on the loopback address refuses the connection, so every fetch fails while
        // offline.
        System.setProperty("elnoren.api.base", off ? "http://127.0.0.1:1" : stub.baseUrl());
    }

    @Test
    public void fetchesUnknownContactThenAnswersFromDatabase() throws Exception {
        ContactEndpoints.addUser("c1", "cu1", "Li");
        loader.getContact("c1", callback);
        AttentionManagerTest.await(() -> answers.size() == 1);
        assertEquals("Li", ((ContactPersonInfo) answers.get(0)).getName());
        offline(true);
        loader.getContact("c1", callback);
        // No await here: with the contact already stored, the answer comes synchronously from the
        // database, even offline.
        assertEquals("cu1", ((ContactPersonInfo) answers.get(1)).getUid());
    }

    @Test
    public void failedFetchIsRetriedUpToThreeTimes() throws Exception {
        ContactEndpoints.addUser("r1", "ru1", "R1");
        ContactEndpoints.addUser("r2", "ru2", "R2");
        offline(true);
        for (int i = 1; i <= 4; i++) {
            // r2 is requested three times and r1 once while offline; each request answers null.
            loader.getContact(i < 4 ? "r2" : "r1", callback);
            int n = i;
            AttentionManagerTest.await(() -> answers.size() == n);
            assertNull(answers.get(i - 1));
        }
        offline(false);
        // r1 failed once and is retried; r2 failed three times and is asked for no more.
        loader.getContact("r1", callback);
        AttentionManagerTest.await(() -> answers.size() == 5);
        assertEquals("R1", ((ContactPersonInfo) answers.get(4)).getName());
        // r2 reached three failures, so it was not fetched again and was never stored.
        assertNull(loader.dao.queryContact("r2"));
    }

    @Test
    public void keyStillLoadingOrAbsentFromReplyAnswersNull() throws Exception {
        loader.getContact("n1", callback);
        // The second call finds n1 still loading and answers null at once, so one answer is there
        // before the fetch ends.
        loader.getContact("n1", callback);
        assertEquals(1, answers.size());
        AttentionManagerTest.await(() -> answers.size() == 2);
        loader.getContact("n1", callback);
        // n1 is absent from the server's reply, so a later request answers null straight away.
        assertEquals(3, answers.size());
        assertNull(answers.get(2));
    }

    @Test
    public void keysGoInChunksOf1000AndOneCallback() throws Exception {
        List<String> keys = new ArrayList<>();
        // 1001 keys split into a chunk of 1000 and a chunk of 1.
        for (int i = 0; i < 1001; i++) {
            keys.add("b" + i);
            ContactEndpoints.addUser("b" + i, "bu" + i, "B" + i);
        }
        List<Object> tables = new ArrayList<>();
        loader.loadContacts(keys, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                tables.add(result);
            }
        });
        AttentionManagerTest.await(() -> tables.size() == 1);
        // the one callback comes after both chunks, with the whole table
        assertTrue(((List<?>) tables.get(0)).size() >= 1001);
        // The key in the second chunk is stored as well.
        assertEquals("B1000", loader.dao.queryContact("b1000").getName());
    }
}
