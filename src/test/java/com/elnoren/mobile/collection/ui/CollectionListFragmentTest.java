/*
 * Drives CollectionListFragment, and its CollectionAdapter and search activity, against a
 * StubServer under Robolectric. The add helper creates items on the server through CollectionApi,
 * and open then hosts the fragment in a FragmentContainerActivity and waits until its dataList and
 * ListView are filled. The tests tap rows, swipe, confirm dialogs and feed activity results, then
 * check the started Intents, the shown text, or dataList. The rows come newest first, so the last
 * item added is at position 0. ClickUtils keeps its last click time in a static field, which setUp
 * resets, and fast repeat taps are tested by advancing ShadowSystemClock.
 */
package com.elnoren.mobile.collection.ui;

import static com.elnoren.mobile.collection.api.CollectionApiTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.utils.ClickUtils;
import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.collection.api.CollectionApi;
import com.elnoren.mobile.collection.bean.CollectionInfo;
import com.elnoren.mobile.group.AttSubject;
import com.elnoren.mobile.group.AttTopic;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.TopicDetailFragment;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.ui.NoteDetailActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.stub.StubServer;
import com.gartetor.task.TaskCallbackAdapter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class CollectionListFragmentTest {
    private StubServer stub;
    private FragmentContainerActivity activity;
    private CollectionListFragment fragment;

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start();
        // Sets ClickUtils.lastClickTime through reflection, so that a value left by another test
        // cannot make the first tap look like a fast repeat.
        Field last = ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1000);
    }

    @After
    public void tearDown() {
        // Clears the empty user id that one test sets, so it cannot leak into later tests.
        System.clearProperty("elnoren.user.id");
        stub.stop();
    }

    static void add(CollectionInfo... infos) throws Exception {
        // A one-element array, so the anonymous callbacks can count completions. add returns only
        // once every item has been created.
        int[] done = {0};
        for (CollectionInfo info : infos) {
            CollectionApi.getInstance(RuntimeEnvironment.getApplication()).addCollection(info, new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(Object result) {
                    done[0]++;
                }
            });
        }
        await(() -> done[0] == infos.length);
    }

    /**
     * A group item whose title doubles as its source id.
     */
    static CollectionInfo item(String title) {
        CollectionInfo info = new CollectionInfo();
        info.setType(CollectionInfo.TYPE_GROUP);
        info.setSourceId(title);
        info.setTitle(title);
        return info;
    }

    /**
     * The type is set only on the attachment; the item's own type is left for CollectionInfo to
     * work out.
     */
    static CollectionInfo item(int type, Attachment attachment) {
        attachment.setAttachmentType(type);
        CollectionInfo info = new CollectionInfo();
        info.setAttachment(attachment);
        return info;
    }

    private void open(int size) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
                .putExtra("fragment", CollectionListFragment.class.getName());
        activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        fragment = (CollectionListFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // For a non-empty list, also waits until the ListView has laid out rows, since several
        // tests read its children right away.
        await(() -> fragment.dataList.size() == size && (size == 0 || list().getChildCount() > 0));
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.list_view);
    }

    private TextView empty() {
        return (TextView) activity.findViewById(R.id.empty_view);
    }

    private Intent tap(int position) {
        // Returns null when the tap started no activity, which is how a debounced tap is detected.
        list().performItemClick(null, position, 0);
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsPagesNewestFirstAndLoadsMoreAtTheEnd() throws Exception {
        CollectionInfo[] items = new CollectionInfo[25];
        for (int i = 0; i < 25; i++) {
            items[i] = item("Item " + (i + 1));
        }
        add(items);
        // The first page holds 20 of the 25 items, with "Item 25", added last, at the top.
        open(20);
        View row = list().getChildAt(0);
        assertEquals("Item 25", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // An item added today shows its time as hours and minutes.
        assertTrue(((TextView) row.findViewById(R.id.tv_time)).getText().toString().matches("\\d\\d:\\d\\d"));
        // Selecting the last loaded row triggers loading the next page, which brings in the
        // remaining five items, ending with "Item 1".
        list().setSelection(19);
        await(() -> fragment.dataList.size() == 25);
        assertEquals("Item 1", fragment.dataList.get(24).getTitle());
    }

    @Test
    public void emptyAccountShowsTheEmptyViewAndErrorItsMessage() throws Exception {
        open(0);
        await(() -> empty().getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.list_empty), empty().getText().toString());
        // With an empty user id, loading fails, and the empty view shows the error message instead
        // of the empty-list text.
        System.setProperty("elnoren.user.id", "");
        open(0);
        await(() -> "Please sign in first".equals(empty().getText().toString()));
    }

    @Test
    public void swipeButtonAsksThenRemovesOnOkOnly() throws Exception {
        // Added in this order, "Drop" ends up in row 0 and "Keep" in row 1.
        add(item("Keep"), item("Drop"));
        open(2);
        View row = list().getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        // A press at x 300 released at x 20 after 10 ms is a leftward swipe on row 0, which must
        // reveal its swipe menu.
        list().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, y, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 20, y, 0));
        View button = row.findViewById(R.id.swipe_menu);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> fragment.dataList.size() == 1);
        assertEquals("Keep", fragment.dataList.get(0).getTitle());
        // Reopening with one item shows that the removal also happened on the server.
        open(1);
    }

    /**
     * Builds a subject attachment. Whether aid and appurl are set, together with the category,
     * decides which link a tap opens.
     */
    static Attachment subject(int category, String aid, String appurl) {
        AttSubject subject = new AttSubject();
        subject.setCategory(category);
        subject.setSubjectTitle("Subject");
        subject.setSubjectLink("http://s");
        subject.setChapterLink("http://c");
        AttSubject.Settings settings = new AttSubject.Settings();
        settings.setAid(aid);
        settings.setAppurl(appurl);
        subject.setSettings(settings);
        Attachment attachment = new Attachment();
        attachment.setAtt_subject(subject);
        return attachment;
    }

    private static WebViewerParams viewed(Intent intent) {
        assertEquals(WebAppCommonViewer.class.getName(), intent.getComponent().getClassName());
        return (WebViewerParams) intent.getSerializableExtra("webViewerParams");
    }

    @Test
    public void tapsOpenEachKindOnceForFastTaps() throws Exception {
        AttNote note = new AttNote();
        note.setCid("n1");
        note.setTitle("Note title");
        Attachment noteAtt = new Attachment();
        noteAtt.setAtt_note(note);
        AttTopic topic = new AttTopic();
        topic.setId(7);
        topic.setAtt_group(new Group());
        topic.getAtt_group().setId(3);
        Attachment topicAtt = new Attachment();
        topicAtt.setAtt_topic(topic);
        // Newest first gives this row order: note, topic, category-1 subject, category-0 subject
        // with no settings, then category-0 subject with aid and appurl.
        add(item(3, subject(0, "a1", "http://app")), item(3, subject(0, null, null)), item(3, subject(1, null, null)),
                item(1, topicAtt), item(2, noteAtt));
        open(5);

        Intent intent = tap(0);
        assertEquals("n1", intent.getStringExtra("noteId"));
        Activity noteScreen = Robolectric.buildActivity(NoteDetailActivity.class, intent).setup().get();
        // The opened note screen must load and show the note's title from the server.
        await(() -> "Note title".equals(((TextView) noteScreen.findViewById(R.id.tv_note_title)).getText().toString()));
        intent = tap(1);
        assertEquals(TopicDetailFragment.class.getName(), intent.getStringExtra("fragment"));
        assertEquals("3", intent.getStringExtra("groupId"));
        // The category-1 subject opens its chapter link in the web viewer.
        assertEquals("http://c", viewed(tap(2)).getUrl());
        // A second tap at once is swallowed by the click debounce, so no activity starts.
        assertNull(tap(2));
        // Moving the clock one second past the last tap lets the next tap through.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertEquals("http://s", viewed(tap(3)).getUrl());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // With aid and appurl set, the appurl is opened instead of the subject link.
        assertEquals("http://app", viewed(tap(4)).getUrl());
    }

    @Test
    public void resultsAddThenRemoveElseUpdateInPlace() throws Exception {
        AttNote note = new AttNote();
        note.setCid("n2");
        Attachment noteAtt = new Attachment();
        noteAtt.setAtt_note(note);
        AttTopic topic = new AttTopic();
        topic.setTitle("B");
        topic.setAtt_group(new Group());
        Attachment topicAtt = new Attachment();
        topicAtt.setAtt_topic(topic);
        // The rows come out as the note, then the topic "B", then "A".
        add(item("A"), item(1, topicAtt), item(2, noteAtt));
        open(3);
        CollectionInfo added = item("X");
        added.setId("x");
        CollectionInfo changed = item("B2");
        // The update reuses the topic's id, so it targets row 1.
        changed.setId(fragment.dataList.get(1).getId());
        Intent data = new Intent().putExtra("add", added).putExtra("remove", fragment.dataList.get(2).getId())
                .putExtra("update", changed);
        // The note screen is opened by the fragment, the topic screen through its activity.
        Shadows.shadowOf(activity).receiveResult(tap(0), Activity.RESULT_OK, data);
        // The result adds "X" on top and removes "A", but the topic keeps "B": the update is
        // ignored when add or remove is present.
        assertEquals("X B", titles());
        // A result carrying only an update changes the topic's title in place, to "B2".
        Shadows.shadowOf(activity).receiveResult(tap(2), Activity.RESULT_OK, new Intent().putExtra("update", changed));
        assertEquals("X B2", titles());
    }

    private String titles() {
        return fragment.dataList.get(0).getTitle() + " " + fragment.dataList.get(2).getTitle();
    }

    @Test
    public void searchListsTheMatchingCollections() throws Exception {
        add(item("Java notes"), item("Cooking"), item("Java tips"));
        CollectionListSearchActivity search = Robolectric.setupActivity(CollectionListSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_keyword)).setText("Java");
        search.findViewById(R.id.btn_search).performClick();
        fragment = (CollectionListFragment) search.getSupportFragmentManager().findFragmentById(R.id.search_container);
        // Only the two titles containing "Java" match, newest first, so "Java notes" is second.
        await(() -> fragment.dataList.size() == 2 && fragment.dataList.get(1).getTitle().equals("Java notes"));
    }

    @Test
    public void rowShowsTheTypeLabelOnlyWithoutTextOrLogo() {
        CollectionInfo paper = new CollectionInfo();
        paper.setType(CollectionInfo.TYPE_NEWSPAPER);
        CollectionInfo other = new CollectionInfo();
        other.setType(99);
        CollectionAdapter adapter = new CollectionAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(paper, other, item("Titled")));
        // A newspaper item without title or logo shows the newspaper label, and an unknown type
        // such as 99 falls back to the generic label.
        assertEquals("报纸", label(adapter, 0).getText().toString());
        assertEquals("收藏", label(adapter, 1).getText().toString());
        // An item with a title hides the label altogether.
        assertEquals(View.GONE, label(adapter, 2).getVisibility());
    }

    private static TextView label(CollectionAdapter adapter, int position) {
        return (TextView) adapter.getView(position, null, null).findViewById(R.id.tv_type_label);
    }
}
