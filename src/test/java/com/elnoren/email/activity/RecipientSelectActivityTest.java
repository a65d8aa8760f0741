/*
 * Drives the recipient picker under Robolectric against a stub HTTP server. Each test saves a
 * fresh study id through AutoLoginHelper, and the first test reads it back as the studyUid for
 * adding a recipient on the stub. The tests check four things: cached recipients show first and
 * are then replaced by the server's list, search filtering waits for a delay, taps toggle the
 * selection that the send button returns, and touching the side index bar shows a letter and moves
 * the list.
 */
package com.elnoren.email.activity;

import static com.elnoren.email.BoxTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.email.bean.Recipient;
import com.elnoren.email.helper.AutoLoginHelper;
import com.elnoren.email.helper.RecipientManager;
import com.elnoren.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecipientSelectActivityTest {

    private Context context;
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        stub = StubServer.start();
        // System.nanoTime gives a different id on each run, so each run asks the stub for its own
        // list.
        AutoLoginHelper.getInstance().saveRecipients(context, "study-" + System.nanoTime());
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private RecipientSelectActivity open() {
        return Robolectric.buildActivity(RecipientSelectActivity.class).setup().get();
    }

    @Test
    public void showsCacheAtOnceThenTheServersList() throws Exception {
        RecipientManager.getInstance().saveRecipients(context,
                "[{\"name\":\"Cached\",\"email\":\"c@example.com\",\"fullpinyin\":\"cached\",\"simplepinyin\":\"c\"}]");
        String uid = AutoLoginHelper.getInstance().getRecipients(context);
        try (InputStream in = new URL(stub.baseUrl() + "/email/recipients/add?studyUid=" + uid
                + "&name=Server&email=s@example.com&fullpinyin=server&simplepinyin=s").openStream()) {
            in.read();
        }
        // Only create() runs here, so the first assertion sees the adapter right after creation,
        // filled from the cache; the count of 1 later shows the server list replaces that entry
        // rather than adding to it.
        final RecipientSelectActivity a = Robolectric.buildActivity(RecipientSelectActivity.class).create().get();
        assertEquals("Cached", ((Recipient) a.adapter.getItem(0)).getName());
        waitFor(() -> "Server".equals(((Recipient) a.adapter.getItem(0)).getName()));
        assertEquals(1, a.adapter.getCount());
    }

    @Test
    public void filtersTogglesCommitsAndJumps() throws Exception {
        final RecipientSelectActivity a = open();
        waitFor(() -> a.adapter.getCount() == 3);

        a.searchEdit.setText("wf");
        // Filtering is deferred. After 400 ms of idling the list still has all 3 entries, and only
        // by 500 ms has "wf" narrowed it to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(3, a.adapter.getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, a.adapter.getCount());
        a.searchEdit.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // Row 0 is turned on, row 1 is turned on, then row 0 is turned off again. Only row 1 stays
        // picked, so the "select_data" extra must hold exactly that one recipient.
        a.recipientList.performItemClick(null, 0, 0);
        a.recipientList.performItemClick(null, 1, 1);
        a.recipientList.performItemClick(null, 0, 0);
        a.sendText.performClick();
        ArrayList<?> picked = (ArrayList<?>) shadowOf(a).getResultIntent().getSerializableExtra("select_data");
        assertEquals(1, picked.size());
        assertEquals("lihua@example.com", ((Recipient) picked.get(0)).getEmail());
        assertTrue(a.isFinishing());

        // The bar is taken as 27 equal slots. 22.5 of 27 of its height is the middle of the 23rd
        // slot, which the assertion expects to be W.
        float y = a.sideBar.getHeight() * 22.5f / 27;
        a.sideBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("W", a.indexText.getText().toString());
        assertEquals(View.VISIBLE, a.indexText.getVisibility());
        // Measuring and laying out the list lets it apply the selection made by the touch, so
        // position 2 can be read back.
        a.recipientList.measure(0, 0);
        a.recipientList.layout(0, 0, 320, 480);
        assertEquals(2, a.recipientList.getSelectedItemPosition());
    }
}
