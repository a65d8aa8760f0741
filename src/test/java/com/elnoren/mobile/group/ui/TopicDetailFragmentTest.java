/*
 * Exercises the topic detail screen against a new stub server per test. It covers reply paging and
 * refresh, replying, deleting, collecting, saving the attachment, header navigation, live ids in
 * attachments and the lost-network notice. Each test seeds data through stub endpoints and opens
 * the fragment through open, which waits until the topic, the collect button and the first reply
 * page are ready. The test then drives views and reads the fragment's fields directly. waitFor
 * polls a condition while draining the main looper, where network results land; it is static so
 * the other screen tests in this package reuse it.
 */
package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.collection.bean.CollectionInfo;
import com.elnoren.mobile.live.LiveId;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.stub.GroupEndpoints;
import com.elnoren.stub.StubServer;
import com.gartetor.util.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        // Started before and stopped after every test, so each test talks to its own stub
        // instance.
        stub = StubServer.start();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Calls a stub endpoint directly, to seed data or to read back what the screen did.
     */
    private String get(String path) throws Exception {
        return HttpUtils.get(stub.baseUrl() + path);
    }

    private TopicDetailFragment open(int topicId) {
        Intent intent = TopicDetailFragment.createIntent(app, "1", null, null, topicId, 7);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        TopicDetailFragment f = (TopicDetailFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // All three must hold before a test acts: the body is bound, the collect button is
        // enabled, and the footer shows one of its two settled texts, so the first reply page is
        // in.
        waitFor(() -> f.topicBody != null && f.collectButton.isEnabled()
                && text(f.getView(), R.id.tvFooter).matches("No more replies|Tap to load more"));
        return f;
    }

    /**
     * Polls up to 400 times, each time sleeping 25 ms of real time and then running whatever the
     * main looper has queued, about 10 seconds in all; the final assert turns a timeout into a
     * test failure.
     */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Binds a new row view for the position with no view to recycle, so it reflects the adapter's
     * current data without any layout pass.
     */
    private View row(TopicDetailFragment f, int position) {
        return f.adapter.getView(position, null, f.listView);
    }

    private void send(TopicDetailFragment f, String text) {
        ((TextView) f.getView().findViewById(R.id.etReply)).setText(text);
        // The count is taken before the click, so the wait knows exactly one reply was added.
        int count = f.replies.size();
        f.getView().findViewById(R.id.btnSend).performClick();
        waitFor(() -> f.replies.size() == count + 1);
    }

    private void idleScroll(TopicDetailFragment f, int position) {
        // Measuring and laying out at a fixed 480 by 800 makes the list's visible positions follow
        // the selection; the listener is then told the scroll went idle, state 0.
        f.listView.setSelection(position);
        f.listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        f.listView.layout(0, 0, 480, 800);
        new TopicListScrollListener(f).onScrollStateChanged(f.listView, 0);
    }

    @Test
    public void showsTopicPagesRepliesOnceAtATimeAndRefreshes() throws Exception {
        // 25 replies from user 2 make one full page of 20 and a second page of 5.
        for (int i = 1; i <= 25; i++) {
            get("/topic/reply?topicId=1&uid=2&content=r" + i);
        }
        TopicDetailFragment f = open(1);
        assertEquals("Demo group", text(f.getView(), R.id.tvGroupName));
        assertEquals("The first topic of the demo group.", text(f.getView(), R.id.tvTopicContent));
        assertEquals(20, f.replies.size());
        // Two scrolls to the end while the second page loads ask for it once.
        idleScroll(f, f.listView.getCount() - 1);
        assertEquals(1, f.pagingLoader.getState());
        idleScroll(f, f.listView.getCount() - 1);
        waitFor(() -> f.pagingLoader.getState() == 0);
        assertEquals(25, f.replies.size());
        assertEquals("r25", f.replies.get(24).getContent());
        assertFalse(f.pagingLoader.hasMore());
        // The scroll-to-top button shows when the list sits at its end and hides again at position
        // 0.
        idleScroll(f, f.listView.getCount() - 1);
        assertEquals(View.VISIBLE, f.scrollTopButton.getVisibility());
        idleScroll(f, 0);
        assertEquals(View.GONE, f.scrollTopButton.getVisibility());

        get("/topic/reply/delete?id=1");
        // With reply 1 deleted on the server, a refresh reloads from the first page: 24 replies
        // remain, so the page again holds 20, now starting with r2.
        f.refreshHelper.onRefresh();
        waitFor(() -> "r2".equals(f.replies.get(0).getContent()));
        assertEquals(20, f.replies.size());
    }

    @Test
    public void repliesToTheTopicAndToAReply() {
        TopicDetailFragment f = open(1);
        View input = f.getView().findViewById(R.id.llReplyInput);
        // Tapping the reply panel opens the input, and sending hides it again.
        f.getView().findViewById(R.id.tvReplyPanel).performClick();
        assertEquals(View.VISIBLE, input.getVisibility());
        send(f, "hello");
        assertEquals(View.GONE, input.getVisibility());
        assertEquals("hello", text(row(f, 0), R.id.tvReplyContent));

        // Tapping a reply's text makes the next reply answer that reply's author, shown in the
        // hint and as a prefix on the sent text.
        row(f, 0).findViewById(R.id.tvReplyContent).performClick();
        assertEquals("Reply to user1", ((TextView) f.getView().findViewById(R.id.etReply)).getHint().toString());
        send(f, "hi back");
        assertEquals("Reply to user1: hi back", text(row(f, 1), R.id.tvReplyContent));

        // The menu's first item replies too.
        row(f, 1).findViewById(R.id.btnReplyMenu).performClick();
        // Item 0 of the reply menu dialog is the reply action.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, input.getVisibility());
    }

    @Test
    public void deletesAReplyOnlyAfterTheConfirm() throws Exception {
        get("/topic/reply?topicId=1&uid=1&content=mine");
        TopicDetailFragment f = open(1);
        // The first pass cancels the confirm and the second accepts it; the size check at the top
        // of the second pass proves the cancel kept the reply.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            assertEquals(1, f.replies.size());
            // Menu item 1 opens the delete confirm, and the button is then pressed on the newest
            // dialog.
            row(f, 0).findViewById(R.id.btnReplyMenu).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            ShadowLooper.idleMainLooper();
        }
        waitFor(() -> f.replies.isEmpty());
        // The server's first page must be empty too, so the delete reached the stub and not only
        // the list.
        assertTrue(get("/topic/replies?topicId=1&page=1&pageSize=20").contains("\"list\":[]"));
    }

    @Test
    public void collectStateComesFromTheServerAndTapsToggleIt() throws Exception {
        get("/collection/add?uid=1&type=3&sourceId=1");
        // The seeded collection makes the button load as Collected.
        TopicDetailFragment f = open(1);
        assertEquals("Collected", f.collectButton.getText().toString());
        // Uncollecting asks for a confirm; the result intent then carries the removed source id
        // under remove.
        f.collectButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> f.collectButton.getText().toString().equals("Collect"));
        assertEquals("1", f.resultIntent.getStringExtra("remove"));

        // Collecting again needs no confirm and puts the new CollectionInfo under add, in the same
        // intent the activity returns as its result.
        f.collectButton.performClick();
        waitFor(() -> f.collectButton.getText().toString().equals("Collected"));
        CollectionInfo added = f.resultIntent.getParcelableExtra("add");
        assertEquals("1", added.getSourceId());
        assertEquals(CollectionInfo.TYPE_TOPIC, added.getType());
        assertEquals(f.resultIntent, shadowOf(f.getActivity()).getResultIntent());
        assertTrue(get("/collection/load?uid=1&type=3&extend=1").contains("\"collected\":1"));
    }

    @Test
    public void savesTheResourceToCollectionsOnceAndToTheCloud() throws Exception {
        // Robolectric binds the app to this in-process service instance, so the cloud save reaches
        // the real service code.
        ResourceCloudService service = Robolectric.setupService(ResourceCloudService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ResourceCloudService.class), service.onBind(null));
        // the fake clock starts anew in each test, while the tap guard keeps the last tap's time
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        TopicDetailFragment f = open(1);
        View download = f.getView().findViewById(R.id.btnDownload);
        // The second tap comes right after the first; the collection count of 1 below shows it did
        // not save twice.
        download.performClick();
        download.performClick();
        assertEquals(View.VISIBLE, f.collectProgress.getVisibility());
        // Both the toast and the collected flag arrive before the progress view is checked as
        // gone.
        waitFor(() -> "已收藏至书房收藏文件夹".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> f.isCollected());
        assertEquals(View.GONE, f.collectProgress.getVisibility());
        // Splitting on the key and subtracting one counts how many entries the list holds.
        assertEquals(1, get("/collection/list?uid=1&type=0&page=1&pageSize=10").split("\"sourceId\"").length - 1);

        // Opening must add the resource to the cloud list; the lambda rethrows the request's
        // checked exception as an assertion.
        f.getView().findViewById(R.id.btnOpen).performClick();
        waitFor(() -> {
            try {
                return get("/resource/cloud/list?uid=1").contains("\"key\":\"1\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void headerOpensGroupUserAndBodySearch() {
        TopicDetailFragment f = open(1);
        // The group name and the author each start an activity, read back in order from the
        // shadow's queue of started activities.
        f.getView().findViewById(R.id.tvGroupName).performClick();
        Intent group = shadowOf(f.getActivity()).getNextStartedActivity();
        assertTrue(((WebViewerParams) group.getSerializableExtra("webViewerParams")).getUrl().endsWith("/group/page?groupId=1"));
        f.getView().findViewById(R.id.tvAuthor).performClick();
        assertEquals("1", shadowOf(f.getActivity()).getNextStartedActivity().getStringExtra("uid"));

        // The search intent's args are fed to a real TopicBodySearchActivity; four hits for o
        // match the o's in topic, of, demo and group in the body text checked in the first test.
        f.getView().findViewById(R.id.btnSearch).performClick();
        Intent search = shadowOf(f.getActivity()).getNextStartedActivity();
        Bundle args = search.getBundleExtra("args");
        assertTrue(args.containsKey("groupInfo") && args.containsKey("topic"));
        TopicBodySearchActivity activity = Robolectric.buildActivity(TopicBodySearchActivity.class, search).setup().get();
        ((TextView) activity.findViewById(R.id.etSearch)).setText("o");
        assertEquals("4 found", text(activity.getWindow().getDecorView(), R.id.tvResult));
    }

    @Test
    public void drawsFlowersAndHandsOnLiveIdsOfTopicAndReplies() throws Exception {
        // Template for one live attachment, filled with its type and its stream name.
        String live = "{\"att_chat_course\":{\"type\":%d,\"liveParams\":{\"streamName\":\"%s\",\"vdoid\":\"v\"}}}";
        // The topic gets type 4 with s1, type 4 with an empty stream and type 3 with s9; the reply
        // adds type 4 with s2 and s3. The expected list takes only s1 from the topic and s2 from
        // the reply.
        int topic = GroupEndpoints.addTopic(1, "Live", "Now", "[" + String.format(live, 4, "s1") + ","
                + String.format(live, 4, "") + "," + String.format(live, 3, "s9") + "]");
        HttpUtils.post(stub.baseUrl() + "/topic/reply", com.elnoren.mobile.ApiUrls.buildParams(
                new String[]{"topicId", "uid", "content", "attachment"},
                new Object[]{topic, 2, "see", "[" + String.format(live, 4, "s2") + "," + String.format(live, 4, "s3") + "]"}));
        get("/flower/give?uid=1&toUid=2");
        TopicDetailFragment f = open(topic);
        // The flower from user 1 to user 2, the reply's author, must show on the reply row.
        waitFor(() -> text(row(f, 0), R.id.tvReplyFlower).equals("1 flowers"));
        List<String> streams = new ArrayList<>();
        for (LiveId id : f.liveIdHandler.getLiveIds()) {
            streams.add(id.getStreamName());
        }
        assertEquals(List.of("s1", "s2"), streams);
    }

    @Test
    public void tellsOfADroppedConnectionAfterASecondAndAHalf() {
        TopicDetailFragment f = open(1);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Both network types are marked disconnected before the connectivity broadcast is sent.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // After 1400 ms of fake time there is no toast, and after 1500 ms it is there, so the
        // notice waits between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("The network connection is closed", ShadowToast.getTextOfLatestToast());
    }
}
