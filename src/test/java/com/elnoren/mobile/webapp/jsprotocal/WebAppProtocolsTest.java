/*
 * Loads protocols.html from the test classpath into SegmentControlActivity, then plays the page's
 * side of the bridge by calling WebClient.postMessage directly. For each named protocol it checks
 * which screen is started, what that screen sends to StubServer, and what script is evaluated back
 * into the page. Each test gets a new StubServer and activity. call() drains the main looper after
 * every message, so queued work runs before the started intent is read. A null result from call()
 * means the message started no activity.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.collection.bean.CollectionInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.notify.ui.CreateHomeWorkActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.stub.StubServer;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.function.BooleanSupplier;

/** Opens the local protocols page in SegmentControlActivity and makes the page's calls through its bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebAppProtocolsTest {
    /**
     * The activity gets this classpath URL as its url extra and must load exactly this string.
     */
    private final String page = getClass().getResource("/webapp/protocols.html").toString();
    private StubServer stub;
    private SegmentControlActivity activity;
    private ShadowWebView webView;
    private WebClient bridge;

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start();
        activity = Robolectric.buildActivity(SegmentControlActivity.class,
                new Intent().putExtra("url", page)).setup().get();
        webView = shadowOf((WebView) activity.findViewById(R.id.webView));
        // The bridge is taken from the WebView's shadow under WebClient.BRIDGE_NAME, so the tests
        // reach the same object the page script would.
        bridge = (WebClient) webView.getJavascriptInterface(WebClient.BRIDGE_NAME);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** What the page's script does: window.AndroidBridge.postMessage(name, json). */
    private Intent call(String name, String json) {
        bridge.postMessage(name, json);
        // Idling runs whatever the protocol posted to the main looper, so any started intent is
        // recorded before getNextStartedActivity takes it from the queue.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times with 50 ms sleeps, about 10 seconds in total, idling the main
        // looper each round so that results posted back from background work get delivered; the
        // final assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void segmentShowsPageInViewer() {
        assertEquals(page, webView.getLastLoadedUrl());
        assertEquals(" ", text(activity, R.id.tvTitle));
    }

    @Test
    public void createTopicOpensScreenThatPostsTopic() throws Exception {
        // folderId arrives as the string "3" but must come out as a TopicFolder with int id 3,
        // while source 2 is passed through as an int in the args bundle.
        Intent intent = call("CLIENT_OPEN_CREATE_TOPIC",
                "{\"groupInfo\":{\"id\":7,\"name\":\"Physics\"},\"folderId\":\"3\",\"source\":2}");
        Bundle args = intent.getBundleExtra("args");
        assertEquals(3, ((TopicFolder) args.getParcelable("folder")).getId());
        assertEquals(2, args.getInt("source"));
        // The started intent is fed straight into CreateTopicActivity, so this proves the extras
        // are what that screen reads: it shows the group name and, on send, posts the topic,
        // toasts Posted and finishes.
        CreateTopicActivity screen = Robolectric.buildActivity(CreateTopicActivity.class, intent).setup().get();
        assertEquals("Physics", text(screen, R.id.tvGroup));
        ((EditText) screen.findViewById(R.id.etTitle)).setText("Lenses");
        screen.findViewById(R.id.btnSend).performClick();
        waitFor(screen::isFinishing);
        assertEquals("Posted", ShadowToast.getTextOfLatestToast());

        // Without folderId the folder is null while the group still arrives as a Group parcelable;
        // a blank payload starts nothing at all.
        Intent noFolder = call("CLIENT_OPEN_CREATE_TOPIC", "{\"groupInfo\":{\"id\":7}}");
        assertNull(noFolder.getBundleExtra("args").getParcelable("folder"));
        assertEquals(7, ((Group) noFolder.getBundleExtra("args").getParcelable("groupInfo")).getId());
        assertNull(call("CLIENT_OPEN_CREATE_TOPIC", " "));
    }

    @Test
    public void sendNoticeOpensScreenAndListShowsSentNotice() throws Exception {
        // The uids and subject arrays reach CreateNoticeActivity as the receiver text Bob and the
        // subject text Math.
        Intent intent = call("CLIENT_OPEN_SEND_NOTICE",
                "{\"uids\":[{\"uid\":\"u2\",\"name\":\"Bob\"}],\"subject\":[{\"id\":\"s1\",\"name\":\"Math\"}]}");
        CreateNoticeActivity screen = Robolectric.buildActivity(CreateNoticeActivity.class, intent).setup().get();
        assertEquals("Bob", text(screen, R.id.tvReceivers));
        assertEquals("Math", text(screen, R.id.tvSubjects));
        ((EditText) screen.findViewById(R.id.etTitle)).setText("Exam on Monday");
        screen.findViewById(R.id.btnSend).performClick();
        waitFor(screen::isFinishing);

        // The same name with showType 1 opens NoticeListActivity instead, and its list, once
        // loaded from StubServer, must hold the notice sent just above.
        Intent list = call("CLIENT_OPEN_SEND_NOTICE", "{\"showType\":1}");
        assertEquals(NoticeListActivity.class.getName(), list.getComponent().getClassName());
        NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class, list).setup().get();
        ListView listView = notices.findViewById(R.id.lvNotice);
        waitFor(() -> listView.getAdapter().getCount() == 1);
        assertEquals("Exam on Monday", listView.getAdapter().getItem(0));
    }

    @Test
    public void savedHomeworkRefreshesPage() {
        Intent intent = call("CLIENT_CREATE_HOMEWORK",
                "{\"courseid\":\"c9\",\"clazzList\":[{\"id\":\"k1\",\"name\":\"Class 1\"}]}");
        CreateHomeWorkActivity screen = Robolectric.buildActivity(CreateHomeWorkActivity.class, intent).setup().get();
        assertEquals("Class 1", text(screen, R.id.tvClasses));
        // Save sets RESULT_OK on the homework screen; handing that result to the segment activity
        // must reload the page exactly once.
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(1, webView.getReloadInvocations());

        // A missing courseid or an empty clazzList each make the protocol start nothing.
        assertNull(call("CLIENT_CREATE_HOMEWORK", "{\"clazzList\":[{\"id\":\"k1\"}]}"));
        assertNull(call("CLIENT_CREATE_HOMEWORK", "{\"courseid\":\"c9\",\"clazzList\":[]}"));
    }

    @Test
    public void chapterTransferForwardsCourse() {
        String course = "{\"courseid\":\"c9\",\"name\":\"Optics\"}";
        // The forwarding intent rides inside the started one as EXTRA_INTENT; its text is the
        // unchanged course JSON and its SourceData has source type 17.
        Intent send = call("CLIENT_CHAPTER_TRANSFOR", course).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(course, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(17, ((SourceData) send.getSerializableExtra("sourceData")).getSourceType());
    }

    @Test
    public void collectionAddsThenConfirmedCancelReachesPage() throws Exception {
        // Action 1 adds a collection; the outcome comes back later as a jsBridge.trigger call
        // evaluated in the page rather than as a started activity.
        call("CLIENT_COLLECTION_RES", "{\"action\":1,\"sourceId\":\"r5\",\"cataid\":\"100000001\","
                + "\"content\":{\"aid\":\"a5\",\"category\":0,\"subjectTitle\":\"Optics\"}}");
        waitFor(() -> webView.getLastEvaluatedJavascript() != null);
        String script = webView.getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("jsBridge.trigger('CLIENT_COLLECTION_RES', "));
        // In a script such as jsBridge.trigger('CLIENT_COLLECTION_RES', {...}), the text from the
        // first brace up to the last parenthesis is just the JSON argument.
        JSONObject added = new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf(')')));
        assertEquals(1, added.getInt("collected"));

        // Action 2 cancels by the id the add returned; a confirmation dialog comes first, and only
        // after its positive button does the page receive collected 0 with result 1.
        call("CLIENT_COLLECTION_RES", "{\"action\":2,\"id\":\"" + added.getString("id") + "\"}");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> webView.getLastEvaluatedJavascript().contains("\"collected\":0"));
        assertTrue(webView.getLastEvaluatedJavascript().contains("\"result\":1"));
    }

    @Test
    public void collectedWebPageKeepsThePage() throws Exception {
        call("CLIENT_COLLECTION_RES", "{\"action\":1,\"sourceId\":\"w1\",\"cataid\":\"100000015\","
                + "\"content\":{\"resTitle\":\"Lenses\",\"resUrl\":\"http://example.com/p\"}}");
        waitFor(() -> webView.getLastEvaluatedJavascript() != null);
        // For a collected web page, the activity's result intent carries the added CollectionInfo
        // under add, and its extend must keep the page URL.
        String extend = ((CollectionInfo) shadowOf(activity).getResultIntent().getParcelableExtra("add")).getExtend();
        assertTrue(extend, extend.contains("http://example.com/p"));
    }

    @Test
    public void registerKeyRefusesRepeatAndFragmentOpensInContainer() {
        // The first registration of a key gives 1; registering the same key again gives MAX_KEYS +
        // 1.
        ChapterTransferProtocol protocol = new ChapterTransferProtocol(activity, bridge);
        assertEquals(1, protocol.registerKey("a"));
        assertEquals(AbstractJsProtocol.MAX_KEYS + 1, protocol.registerKey("a"));
        // A fragment class name passed to startFragmentActivity is rerouted into
        // FragmentContainerActivity, with the name in the fragment extra.
        protocol.startFragmentActivity(new Intent().setClassName(activity, "com.example.SomeFragment"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentContainerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.example.SomeFragment", started.getStringExtra("fragment"));
        assertNull(activity.getCurrentFocus());
        // Runs with no focused view, so the test only passes if hideKeyboard copes with that
        // without throwing.
        protocol.hideKeyboard();
    }

    @Test
    public void onlyMatchingNameHandlesAndMalformedJsonDoesNothing() {
        // Names must match exactly: a suffixed or empty name starts nothing. Truncated or non-JSON
        // payloads start nothing either and evaluate no script.
        assertNull(call("CLIENT_OPEN_CREATE_TOPIC_X", "{\"groupInfo\":{\"id\":7}}"));
        assertNull(call("", "{\"groupInfo\":{\"id\":7}}"));
        assertNull(call("CLIENT_OPEN_CREATE_TOPIC", "{\"groupInfo\":"));
        assertNull(call("CLIENT_CREATE_HOMEWORK", "not json"));
        call("CLIENT_COLLECTION_RES", "{action:");
        assertNull(webView.getLastEvaluatedJavascript());
    }
}
