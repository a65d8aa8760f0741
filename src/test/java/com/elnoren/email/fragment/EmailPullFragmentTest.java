package com.elnoren.email.fragment;

import static com.elnoren.email.BoxTestHelper.home;
import static com.elnoren.email.BoxTestHelper.put;
import static com.elnoren.email.BoxTestHelper.server;
import static com.elnoren.email.BoxTestHelper.shownFragment;
import static com.elnoren.email.BoxTestHelper.shownList;
import static com.elnoren.email.BoxTestHelper.subjects;
import static com.elnoren.email.BoxTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.elnoren.email.MailTestServer;
import com.elnoren.email.R;
import com.elnoren.email.activity.ChooseFolderActivity;
import com.elnoren.email.activity.EmailPullHomeActivity;
import com.elnoren.email.bean.Email;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.EmailRecordDao;
import com.elnoren.email.pulltorefrsh.library.PullToRefreshSwipeMenuListView;
import com.elnoren.email.utils.MailClient;
import com.icegreen.greenmail.store.StoredMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        final EmailPullHomeActivity home = home(2);
        put(server, "INBOX", "three");
        MailClient.getInstance(context).moveTo("INBOX", 1, "Trash");

        pull(shownList(home));
        waitFor(() -> subjects(shownList(home)).equals(Arrays.asList("three", "two")));
        waitFor(() -> "Body of three".equals(email(home, 0).getContent()));
        assertFalse(email(home, 0).isEnvelope());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        for (int i = 0; i < AppConfig.PAGE_SIZE + 2; i++) {
            put(server, "INBOX", "mail " + i);
        }
        final EmailPullHomeActivity home = home(AppConfig.PAGE_SIZE);
        PullToRefreshSwipeMenuListView list = (PullToRefreshSwipeMenuListView) shownList(home);
        assertEquals("mail 21", subjects(list).get(0));

        list.setSelection(list.getCount() - 1);
        list.measure(0, 0);
        list.layout(0, 0, 320, 480);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> subjects(shownList(home)).size() == AppConfig.PAGE_SIZE + 2);
        assertEquals("mail 0", subjects(list).get(AppConfig.PAGE_SIZE + 1));
    }

    @Test
    public void swipeMenuMarksReadAndUnreadMovesDeletesAndDeletesDrafts() throws Exception {
        put(server, "INBOX", "keep");
        put(server, "INBOX", "move");
        put(server, "INBOX", "trash");
        put(server, "Drafts", "draft");
        final EmailPullHomeActivity home = home(3);

        menuItem(home, 2, 0);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        try { waitFor(() -> flags("INBOX").get(0).contains(Flags.Flag.SEEN) && email(home, 2).isSeen()); } finally { System.out.println("DBG " + flags("INBOX") + " " + subjects(shownList(home)) + email(home, 2).isSeen() + " " + email(home,2).getMessageNum()); }
        menuItem(home, 2, 0);
        waitFor(() -> !flags("INBOX").get(0).contains(Flags.Flag.SEEN) && !email(home, 2).isSeen());

        menuItem(home, 1, 1);
        Intent choose = shadowOf(home).getNextStartedActivity();
        assertEquals(ChooseFolderActivity.class.getName(), choose.getComponent().getClassName());
        shownFragment(home).onActivityResult(0, 1, new Intent().putExtra("folderInfo", "Junk"));
        menuItem(home, 0, 2);
        waitFor(() -> subjects(shownList(home)).equals(Arrays.asList("keep"))
                && flags("Junk").size() == 1 && flags("Trash").size() == 1);

        home.findViewById(R.id.bar_iv_box_menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_draft).performClick();
        waitFor(() -> subjects(shownList(home)).equals(Arrays.asList("draft")));
        menuItem(home, 0, 0);
        waitFor(() -> flags("Drafts").isEmpty() && flags("Trash").size() == 2);
    }

    @Test
    public void failedDeleteIsRecordedAndItsUidHiddenOnTheNextSync() throws Exception {
        put(server, "Trash", "old");
        final EmailPullHomeActivity home = home(0);
        home.findViewById(R.id.bar_iv_box_menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_delete).performClick();
        waitFor(() -> subjects(shownList(home)).equals(Arrays.asList("old")));

        AppConfig.storeServer.setPassword("wrong");
        menuItem(home, 0, 2);
        waitFor(() -> new EmailRecordDao(context).getOperations().size() == 1);
        AppConfig.storeServer.setPassword(MailTestServer.PASSWORD);
        pull(shownList(home));
        waitFor(() -> !((PullToRefreshSwipeMenuListView) shownList(home)).getmFooterView().isShown()
                && subjects(shownList(home)).isEmpty());
        ShadowLooper.idleMainLooper();

        assertEquals(1, flags("Trash").size());
        assertEquals(View.VISIBLE, shownFragment(home).getView().findViewById(R.id.noDataTip_tv).getVisibility());
    }

    @Test
    public void markAllReadBroadcastMarksEveryListedMailRead() throws Exception {
        put(server, "INBOX", "a");
        put(server, "INBOX", "b");
        home(2);

        context.sendBroadcast(new Intent("action_all_no_read"));
        waitFor(() -> flags("INBOX").get(0).contains(Flags.Flag.SEEN) && flags("INBOX").get(1).contains(Flags.Flag.SEEN));
        assertEquals(0, new com.elnoren.email.dao.AttachmentUploader(context).getUnreadEmails("INBOX").size());
    }

    private List<Flags> flags(String folder) {
        List<Flags> flags = new ArrayList<Flags>();
        for (StoredMessage message : server.greenMail.getManagers().getImapHostManager()
                .getFolder(server.user, folder).getMessages()) {
            flags.add(message.getFlags());
        }
        return flags;
    }

    private static Email email(EmailPullHomeActivity home, int row) {
        return ((EmailPullFragment) shownFragment(home)).emails.get(row);
    }

    private static void menuItem(EmailPullHomeActivity home, int row, int index) {
        ListView list = shownList(home);
        list.measure(0, 0);
        list.layout(0, 0, 320, 480);
        ViewGroup item = (ViewGroup) list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        ((ViewGroup) item.getChildAt(1)).getChildAt(index).performClick();
    }

    private static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        int[] ys = {10, 100, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int i = 0; i < ys.length; i++) {
            list.onTouchEvent(MotionEvent.obtain(t, t, actions[i], 10, ys[i], 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
    }
}
