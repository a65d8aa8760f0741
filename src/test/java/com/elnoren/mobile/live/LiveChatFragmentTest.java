/*
 * Tests the live chat fragment end to end against the stub server and in-memory chat clients.
 * setUp registers two users with the contact endpoints and creates a new room. A second client
 * then sends m1 to m25 into it, so every test starts with more than one page of history. open
 * shows the fragment in FragmentContainerActivity and keeps the activity controller and the inner
 * list. Tests then wait with await while the main looper runs, and read rows through the adapter
 * as sender name, space, colon, message.
 */
package com.elnoren.mobile.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatClientHolder;
import com.elnoren.mobile.contacts.cache.ContactLoader;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.stub.ContactEndpoints;
import com.elnoren.stub.StubServer;
import com.seldeto.cxim.CXIMClient;
import com.seldeto.cxim.CXIMMessage;
import com.seldeto.cxim.messageBody.CXIMTextMessageBody;
import com.seldeto.cxim.room.CXIMChatRoom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveChatFragmentTest {
    /**
     * Static, so each test in the run gets a room id not used before: 100, then 101 and so on.
     */
    private static int nextRoom = 100;
    private StubServer stub;
    /**
     * The other room member, user o1, who sends the seeded history.
     */
    private final CXIMClient other = new CXIMClient("o1");
    private String roomId;
    private CXIMChatRoom room;
    /**
     * Kept so a test can drive the activity through pause, stop and destroy.
     */
    private ActivityController<FragmentContainerActivity> screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start();
        // addUser takes puid, uid and name, matching what the login info test reads back for o1.
        String me = ApiUrls.getUserId(RuntimeEnvironment.getApplication());
        ContactEndpoints.addUser(me, me, "Me");
        ContactEndpoints.addUser("o1", "ou1", "Ann");
        roomId = String.valueOf(nextRoom++);
        room = CXIMClient.createRoom(roomId);
        other.chatRoomManager.joinRoom(roomId);
        // 25 messages exceed the 20 the screen shows at first, leaving five for the pull-down
        // test.
        for (int i = 1; i <= 25; i++) {
            send(other, "m" + i);
        }
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Builds a text message addressed to the room id and sends it through the given client.
     */
    private void send(CXIMClient client, String text) {
        CXIMMessage message = new CXIMMessage();
        message.setRecvUid(roomId);
        CXIMTextMessageBody body = new CXIMTextMessageBody();
        body.setTextContent(text);
        message.addBody(body);
        client.chatManager.sendMessage(message);
    }

    /**
     * Polls up to 1000 times, each time sleeping 20 ms of real time and advancing the main looper
     * by 20 ms so delayed posts run, about 20 seconds before the final assert fails.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }

    private Activity open(int liveRoom) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
                .putExtra("fragment", LiveChatFragment.class.getName()).putExtra("liveRoom", liveRoom);
        screen = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup();
        Activity activity = screen.get();
        // The pull-to-refresh view wraps the actual ListView whose adapter holds the rows.
        list = ((com.gartetor.refresh.PullToRefreshListView) activity.findViewById(R.id.live_cxim_list)).getRefreshableView();
        return activity;
    }

    /** The row's text once its sender is in the contact database. */
    private CharSequence row(int i) {
        return ((TextView) list.getAdapter().getView(i, null, list)).getText();
    }

    /**
     * Counts live threads with MessageQueueWorker anywhere in their stack, to see a worker end or
     * stay single.
     */
    private static long workers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> Arrays.toString(t.getStackTrace()).contains("MessageQueueWorker")).count();
    }

    private String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    @Test
    public void joinsShowsNewestPageReceivesSendsAndLeaves() throws Exception {
        Activity activity = open(Integer.parseInt(roomId));
        // The first page is the newest 20 of 25, m6 through m25, so row 0 is m6.
        await(() -> list.getAdapter().getCount() == 20 && row(0).toString().equals("Ann :m6"));
        EditText input = activity.findViewById(R.id.edit_input);
        assertTrue(input.isEnabled());

        // A live message is appended after the page as row 20.
        send(other, "hello");
        await(() -> list.getAdapter().getCount() == 21 && row(20).toString().equals("Ann :hello"));

        input.setText("hi");
        activity.findViewById(R.id.btnSend).performClick();
        // The own message appears as row 21 under the name Me, the input is cleared, and the
        // room's newest stored message holds the text.
        await(() -> list.getAdapter().getCount() == 22 && row(21).toString().equals("Me :hi"));
        assertEquals("", input.getText().toString());
        assertEquals("hi", ((CXIMTextMessageBody) room.LoadNumbersOfMessages(1, "0").get(0).getMessageBodys()[0]).getTextContent());

        // Two members, o1 and the screen's client; destroying the screen must drop that member and
        // end one worker thread.
        assertEquals(2, room.members.size());
        long workers = workers();
        screen.pause().stop().destroy();
        await(() -> room.members.size() == 1 && workers() == workers - 1);
    }

    @Test
    public void pullingDownLoadsTheOlderPageInFront() throws Exception {
        Activity activity = open(Integer.parseInt(roomId));
        await(() -> list.getAdapter().getCount() == 20);
        // A second of fake time runs first; then comes a 390-pixel pull from y 10 to y 400, sent
        // as down, move and up with one timestamp.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        android.view.View pull = activity.findViewById(R.id.live_cxim_list);
        long t = SystemClock.uptimeMillis();
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 10, e[1], 0));
        }
        // The five older messages land in front: 25 rows, with m1 first and m6 at index 5.
        await(() -> list.getAdapter().getCount() == 25 && row(0).toString().equals("Ann :m1")
                && row(5).toString().equals("Ann :m6"));
    }

    @Test
    public void recycledRowShowsOnlyItsOwnMessage() throws Exception {
        // Bo sends one message, so the two newest are Ann's m25 and Bo's yo.
        CXIMClient bo = new CXIMClient("o2");
        ContactEndpoints.addUser("o2", "ou2", "Bo");
        bo.chatRoomManager.joinRoom(roomId);
        send(bo, "yo");
        ChatMessageAdapter adapter = new ChatMessageAdapter(RuntimeEnvironment.getApplication(), room.LoadNumbersOfMessages(2, "0"));
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        // Row 0's sender name has loaded once its text reads Ann :m25.
        await(() -> ((TextView) adapter.getView(0, null, parent)).getText().toString().equals("Ann :m25"));
        TextView view = (TextView) adapter.getView(0, null, parent);
        // Rebinding the same view to Bo's row clears it at once, rather than leaving Ann's text
        // while Bo's name loads.
        adapter.getView(1, view, parent);
        assertEquals("", view.getText().toString());
        adapter.getView(0, view, parent);
        // queued after Bo's load, so answered after it
        List<Object> done = new ArrayList<>();
        ContactLoader.getInstance(RuntimeEnvironment.getApplication()).getContact("gone" + roomId, done::add);
        await(() -> done.size() == 1);
        // Bo's load has answered by now, yet the view, rebound to row 0, must keep Ann's text, so
        // a late answer does not land in a recycled view.
        assertEquals("Ann :m25", view.getText().toString());
    }

    @Test
    public void reconnectLoadsTheNewestPage() throws Exception {
        Activity activity = open(Integer.parseInt(roomId));
        await(() -> list.getAdapter().getCount() == 20);
        // With the screen's client out of the room, gap is never delivered to it; the success
        // broadcast must then reload the newest page.
        room.members.remove(ChatClientHolder.getInstance(activity).getClient());
        send(other, "gap");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("success"));
        // There are now 26 messages, so the newest 20 run from m7 to gap, which is row 19.
        await(() -> list.getAdapter().getCount() == 20 && row(19).toString().equals("Ann :gap"));
    }

    @Test
    public void viewMadeAgainKeepsOneWorkerAndDelegate() throws Exception {
        Activity activity = open(Integer.parseInt(roomId));
        await(() -> list.getAdapter().getCount() == 20);
        long workers = workers();
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        Fragment chat = fm.getFragments().get(0);
        // Detaching removes the fragment's view; gap still reaches the old list's adapter, which
        // grows to 21.
        fm.beginTransaction().detach(chat).commitNow();
        send(other, "gap");
        await(() -> list.getAdapter().getCount() == 21);
        fm.beginTransaction().attach(chat).commitNow();
        // The view is made again, so the list is looked up anew, and its first load shows the
        // newest 20.
        list = ((com.gartetor.refresh.PullToRefreshListView) activity.findViewById(R.id.live_cxim_list)).getRefreshableView();
        await(() -> list.getAdapter().getCount() == 20);
        send(other, "hello");
        await(() -> list.getAdapter().getCount() > 20);
        // After a further second the count must be exactly 21, so hello was added once, and the
        // worker count is unchanged.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(21, list.getAdapter().getCount());
        assertEquals(workers, workers());
    }

    @Test
    public void senderNameOpensLoginInfo() throws Exception {
        Activity activity = open(Integer.parseInt(roomId));
        await(() -> list.getAdapter().getCount() == 20 && row(0).length() > 0);
        TextView view = (TextView) list.getAdapter().getView(0, null, list);
        Spanned text = (Spanned) view.getText();
        // Characters 0 to 3 hold the name Ann; its span opens the login info screen with o1's puid
        // and uid.
        text.getSpans(0, 3, ClickableSpan.class)[0].onClick(view);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("o1", next.getStringExtra("puid"));
        assertEquals("ou1", next.getStringExtra("uid"));
        Activity info = Robolectric.buildActivity(LoginInfoActivity.class, next).setup().get();
        ViewGroup content = info.findViewById(android.R.id.content);
        // The login info screen shows both ids in its first content child.
        assertEquals("puid: o1\nuid: ou1", ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void emptyInputAndLostConnectionShowToasts() throws Exception {
        Activity activity = open(Integer.parseInt(roomId));
        await(() -> list.getAdapter().getCount() == 20);
        // Sending with an empty input shows topic_not_empty.
        activity.findViewById(R.id.btnSend).performClick();
        await(() -> text(R.string.topic_not_empty).equals(ShadowToast.getTextOfLatestToast()));
        CXIMClient client = ChatClientHolder.getInstance(activity).getClient();
        // With the shared client marked disconnected, a non-empty send shows the connect error;
        // finally restores the flag even if the wait fails.
        client.setConnected(false);
        try {
            ((EditText) activity.findViewById(R.id.edit_input)).setText("x");
            activity.findViewById(R.id.btnSend).performClick();
            await(() -> text(R.string.tip_connect_chat_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            client.setConnected(true);
        }
    }

    @Test
    public void roomIdSpecialValues() throws Exception {
        // Room 999999 was never created in this class, so joining fails with a toast and the input
        // stays disabled.
        Activity activity = open(999999);
        await(() -> text(R.string.tip_join_chat_room_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.findViewById(R.id.edit_input).isEnabled());
        ShadowToast.reset();
        // -1 also leaves the input disabled but shows no toast; the reset first makes that null
        // check meaningful.
        activity = open(-1);
        assertFalse(activity.findViewById(R.id.edit_input).isEnabled());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // Integer.MIN_VALUE shows the not-supported toast while the input stays enabled.
        activity = open(Integer.MIN_VALUE);
        assertEquals(text(R.string.tip_not_support_chat), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.edit_input).isEnabled());
    }
}
