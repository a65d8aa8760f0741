/*
 * Opens LivePushActivity for stream s1 against a fresh StubServer and walks through one session in
 * order. It checks the live reports the activity sends, the controls toggling when the controller
 * is tapped, and the confirmed close that tears the session down and stops further reports.
 */
package com.elnoren.mobile.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.stub.LiveEndpoints;
import com.elnoren.stub.LivePusher;
import com.elnoren.stub.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LiveControllerTest {
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Gives isStart of the i-th recorded report for s1, counting from 0, so at least i+1 reports
     * must already exist.
     */
    private String isStart(int i) {
        return LiveEndpoints.reports("s1").get(i).get("isStart");
    }

    @Test
    public void reportsWhileLiveTogglesAndStops() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePushActivity.class)
                .putExtra("streamName", "s1").putExtra("vdoid", "v1").putExtra("userName", "Me").putExtra("iconUrl", "i");
        LivePushActivity activity = Robolectric.buildActivity(LivePushActivity.class, intent).setup().get();
        LiveController controller = activity.controller;
        // The test waits for reports instead of reading them at once; the first one must carry
        // isStart 0 and the user name from the intent.
        LiveChatFragmentTest.await(() -> LiveEndpoints.reports("s1").size() == 1);
        assertEquals("0", isStart(0));
        assertEquals("Me", LiveEndpoints.reports("s1").get(0).get("userName"));
        // Running 10 seconds of scheduled main-looper work is what must let the second report,
        // with isStart 1, go out.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        LiveChatFragmentTest.await(() -> LiveEndpoints.reports("s1").size() == 2);
        assertEquals("1", isStart(1));

        View controls = controller.findViewById(R.id.live_controls);
        // Each tap toggles the controls: the first tap hides them and the second shows them again.
        controller.performClick();
        assertEquals(View.GONE, controls.getVisibility());
        controller.performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());

        List<Object> operated = new ArrayList<>();
        // Records the operation and its params, then passes them on so the activity still handles
        // the close.
        controller.operationListener = (operation, params) -> {
            operated.add(operation);
            operated.add(params);
            activity.onOperate(operation, params);
        };
        controller.findViewById(R.id.live_close).performClick();
        // Close sends operation -1 together with the controller's own liveParams, checked by
        // identity.
        assertEquals(-1, operated.get(0));
        assertSame(controller.liveParams, operated.get(1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LivePusher.State.DESTROYED, controller.livePusher.getState());
        assertNull(controller.liveSession);
        assertTrue(activity.isFinishing());
        // After 30 more looper seconds and a short real sleep the count must still be 2, so
        // reporting ended with the close.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        Thread.sleep(200);
        assertEquals(2, LiveEndpoints.reports("s1").size());
    }
}
