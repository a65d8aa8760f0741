/*
 * Drives EmailPullFragment inside EmailPullHomeActivity against a GreenMail-backed MailTestServer,
 * with BoxTestHelper filling folders, opening the home screen and waiting for conditions. The
 * tests cover pull-to-refresh, loading the next page on scroll, and the swipe-menu actions:
 * read/unread toggle, move through ChooseFolderActivity, delete and draft delete. They also cover
 * hiding mail whose delete failed, error reporting from the detail fetch and the mark-all-read
 * broadcast. Rows list newest first, so row 0 is the last mail put while server index 0 is the
 * first.
 */
package com.elnoren.email.fragment;

import static com.elnoren.email.BoxTestHelper.flags;
import static com.elnoren.email.BoxTestHelper.home;
import static com.elnoren.email.BoxTestHelper.menu;
import static com.elnoren.email.BoxTestHelper.put;
import static com.elnoren.email.BoxTestHelper.server;
import static com.elnoren.email.BoxTestHelper.shownFragment;
import static com.elnoren.email.BoxTestHelper.shownList;
import static com.elnoren.email.BoxTestHelper.subjects;
import static com.elnoren.email.BoxTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.email.MailTestServer;
import com.elnoren.email.R;
import com.elnoren.email.activity.ChooseFolderActivity;
import com.elnoren.email.activity.EmailDetailActivity;
import com.elnoren.email.activity.EmailPullHomeActivity;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.AttachmentUploader;
import com.elnoren.email.dao.EmailRecordDao;
import com.elnoren.email.pulltorefrsh.library.PullToRefreshSwipeMenuListView;
import com.elnoren.email.utils.MailClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import javax.mail.Flags;

@RunWith(RobolectricTestRunner.class)
public class EmailPullFragmentTest {

    private Context context;
    private MailTestServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = server(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pullRefreshBringsNewMailDropsDeletedAndFetchesContent() throws Exception {
        put(server, "INBOX", "one");
        put(server, "INBOX", "two");
        EmailPullHomeActivity home = home(2);
        put(server, "INBOX", "three");
        // After the first load, "three" arrives and "one" (message 1) is moved to Trash through
        // MailClient. The list on screen is now stale, so the pull must both add and drop rows.
        MailClient.getInstance(context).moveTo("INBOX", 1, "Trash");

        pull(shownList(home));
        waitFor(() -> subjects(shownList(home)).equals(Arrays.asList("three", "two")));
        assertEquals("Body of three", fragment(home).emails.get(0).getContent());
        // "two" is message 1 now and "three" took its old number 2: the tap still opens "two".
        shadowOf(shownList(home)).performItemClick(2);
        EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("two", ((TextView) detail.findViewById(R.id.tv_mailsubject)).getText().toString());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        for (int i = 0; i < AppConfig.PAGE_SIZE + 2; i++) {
            put(server, "INBOX", "mail " + i);
        }
        EmailPullHomeActivity home = home(AppConfig.PAGE_SIZE);
        PullToRefreshSwipeMenuListView list = (PullToRefreshSwipeMenuListView) shownList(home);

        // Selecting the last row and then sending SCROLL_STATE_IDLE acts like a scroll stopping at
        // the end, which starts the next page. With PAGE_SIZE + 2 mails, 2 more rows appear, and
        // the oldest, "mail 0", is at the bottom.
        list.setSelection(list.getCount() - 1);
        shownList(home);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> subjects(shownList(home)).size() == AppConfig.PAGE_SIZE + 2 && !subjects(list).contains(null));
        assertEquals("mail 0", subjects(list).get(AppConfig.PAGE_SIZE + 1));
    }

    @Test
    public void pullRefreshKeepsOnePageWhenNewMailArrives() throws Exception {
        for (int i = 0; i < AppConfig.PAGE_SIZE; i++) {
            put(server, "INBOX", "mail " + i);
        }
        EmailPullHomeActivity home = home(AppConfig.PAGE_SIZE);
        put(server, "INBOX", "new");

        pull(shownList(home));
        waitFor(() -> "new".equals(subjects(shownList(home)).get(0)));
        // The new mail enters at the top, yet the list stays at PAGE_SIZE rows.
        assertEquals(AppConfig.PAGE_SIZE, subjects(shownList(home)).size());
    }

    @Test
    public void swipeMenuMarksReadAndUnreadMovesDeletesAndDeletesDrafts() throws Exception {
        put(server, "INBOX", "keep");
        put(server, "INBOX", "move");
        put(server, "INBOX", "trash");
        put(server, "Drafts", "draft");
        EmailPullHomeActivity home = home(3);

        // Row 2 is "keep", which is server index 0. Button 0 toggles read: the first tap sets SEEN
        // on the server and in emails.get(2), and the second tap clears it.
        menuItem(home, 2, 0);
        waitFor(() -> flags(server, "INBOX", 0).contains(Flags.Flag.SEEN) && fragment(home).emails.get(2).isSeen());
        menuItem(home, 2, 0);
        waitFor(() -> !flags(server, "INBOX", 0).contains(Flags.Flag.SEEN) && !fragment(home).emails.get(2).isSeen());

        // Button 1 of row 1 ("move") opens ChooseFolderActivity. Tapping "Junk" among the four
        // folders sets its result.
        menuItem(home, 1, 1);
        ChooseFolderActivity chooser = Robolectric.buildActivity(ChooseFolderActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView folders = (ListView) chooser.findViewById(R.id.lv_folders);
        waitFor(() -> folders.getCount() == 4);
        for (int i = 0; i < 4; i++) {
            if ("Junk".equals(folders.getItemAtPosition(i))) {
                shadowOf(folders).performItemClick(i);
            }
        }
        // The chooser was built apart from home, so its result code and intent are handed to the
        // fragment directly.
        fragment(home).onActivityResult(0, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Button 2 of row 0 deletes "trash". Only "keep" should remain, with one mail each in Junk
        // and Trash.
        menuItem(home, 0, 2);
        waitFor(() -> subjects(shownList(home)).equals(Arrays.asList("keep")) && count("Junk") == 1 && count("Trash") == 1);

        menu(home, R.id.menu_draft);
        waitFor(() -> subjects(shownList(home)).equals(Arrays.asList("draft")));
        // In the Drafts list, button 0 deletes the draft, which lands in Trash and raises its
        // count to 2.
        menuItem(home, 0, 0);
        waitFor(() -> count("Drafts") == 0 && count("Trash") == 2);
    }

    @Test
    public void swipeReadAndUnreadAfterADeleteChangeTheSwipedMail() throws Exception {
        put(server, "INBOX", "Num A");
        put(server, "INBOX", "Num B");
        put(server, "INBOX", "Num C");
        EmailPullHomeActivity home = home(3);

        // Deleting row 2 ("Num A") shifts the server numbers, so "Num B" becomes index 0. Toggling
        // row 1 must then flag index 0 and leave "Num C" at index 1 unseen.
        menuItem(home, 2, 2);
        waitFor(() -> subjects(shownList(home)).equals(Arrays.asList("Num C", "Num B")) && count("INBOX") == 2);
        menuItem(home, 1, 0);
        waitFor(() -> flags(server, "INBOX", 0).contains(Flags.Flag.SEEN));
        assertFalse(flags(server, "INBOX", 1).contains(Flags.Flag.SEEN));
        menuItem(home, 1, 0);
        waitFor(() -> !flags(server, "INBOX", 0).contains(Flags.Flag.SEEN));
    }

    @Test
    public void failedDeleteIsRecordedAndItsUidHiddenOnTheNextSync() throws Exception {
        put(server, "Trash", "old");
        // The inbox is empty, hence home(0). menu_delete switches the shown list to Trash.
        EmailPullHomeActivity home = home(0);
        menu(home, R.id.menu_delete);
        waitFor(() -> subjects(shownList(home)).equals(Arrays.asList("old")));

        // A wrong store password makes the delete of "old" fail, and EmailRecordDao must then hold
        // one saved operation.
        AppConfig.storeServer.setPassword("wrong");
        menuItem(home, 0, 2);
        waitFor(() -> new EmailRecordDao(context).getOperations().size() == 1);
        AppConfig.storeServer.setPassword(MailTestServer.PASSWORD);
        pull(shownList(home));
        // The pull opens the refresh header; it closes when the sync is done.
        waitFor(() -> shownList(home).getChildAt(0).getLayoutParams().height == 0);

        // After a good sync, "old" is still in Trash on the server but hidden from the list, so
        // the empty-list tip shows.
        assertEquals(Collections.emptyList(), subjects(shownList(home)));
        assertEquals(1, count("Trash"));
        assertEquals(View.VISIBLE, fragment(home).getView().findViewById(R.id.noDataTip_tv).getVisibility());
    }

    @Test
    public void failedDetailFetchReportsAnError() throws Exception {
        put(server, "INBOX", "one");
        EmailPullHomeActivity home = home(1);
        AppConfig.storeServer.setPassword("wrong");

        // The task runs on the test thread. With the wrong password it must post MSG_ERROR to the
        // fragment's handler.
        new FetchMailByImapTask(fragment(home), fragment(home).emails).run();
        assertTrue(fragment(home).listHandler.hasMessages(AppConfig.MSG_ERROR));
    }

    @Test
    public void markAllReadBroadcastMarksEveryListedMailRead() throws Exception {
        put(server, "INBOX", "a");
        put(server, "INBOX", "b");
        home(2);

        context.sendBroadcast(new Intent("action_all_no_read"));
        waitFor(() -> flags(server, "INBOX", 0).contains(Flags.Flag.SEEN) && flags(server, "INBOX", 1).contains(Flags.Flag.SEEN));
        // The local store agrees with the server flags: no unread INBOX mail is left.
        assertEquals(0, new AttachmentUploader(context).getUnreadEmails("INBOX").size());
    }

    /**
     * Reads the count straight from GreenMail's folder, apart from anything the app lists.
     */
    private int count(String folder) {
        return server.greenMail.getManagers().getImapHostManager().getFolder(server.user, folder).getMessageCount();
    }

    private static EmailPullFragment fragment(EmailPullHomeActivity home) {
        return (EmailPullFragment) shownFragment(home);
    }

    private static void menuItem(EmailPullHomeActivity home, int row, int index) {
        ListView list = shownList(home);
        // Adding the header count and subtracting the first visible position maps a data row to
        // its on-screen child. Child 1 of that row holds the menu buttons, picked by index.
        ViewGroup item = (ViewGroup) list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        ((ViewGroup) item.getChildAt(1)).getChildAt(index).performClick();
    }

    private static void pull(ListView list) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Touch goes down at y 10, drags to 400 and is released: a 390 px downward pull, with
        // every event time 0.
        int[] ys = {10, 100, 400, 400};
        for (int i = 0; i < 4; i++) {
            list.onTouchEvent(MotionEvent.obtain(0, 0, actions[i], 10, ys[i], 0));
        }
    }
}
