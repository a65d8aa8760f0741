/*
 * Tests the home mailbox screen: how it starts with or without a stored account, which folder its
 * list and title show, account switching, search and batch edits. Accounts come from the
 * spConfigInfo preferences or from AccountStore and AccountApi records, and mails are put into
 * GreenMail folders. Screens the home starts, such as search, batch edit or a restarted home, are
 * rebuilt from its next started intent, so each test follows the same path a user's taps would.
 */
package com.elnoren.email.activity;

import static com.elnoren.email.BoxTestHelper.flags;
import static com.elnoren.email.BoxTestHelper.home;
import static com.elnoren.email.BoxTestHelper.menu;
import static com.elnoren.email.BoxTestHelper.put;
import static com.elnoren.email.BoxTestHelper.server;
import static com.elnoren.email.BoxTestHelper.shownList;
import static com.elnoren.email.BoxTestHelper.subjects;
import static com.elnoren.email.BoxTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.email.MailTestServer;
import com.elnoren.email.R;
import com.elnoren.email.bean.AccountBind;
import com.elnoren.email.bean.Email;
import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.AccountApi;
import com.elnoren.email.dao.AccountStore;
import com.elnoren.email.utils.PreferenceHelper;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import javax.mail.Flags;

@RunWith(RobolectricTestRunner.class)
public class EmailPullHomeActivityTest {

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
    public void withoutAccountOpensAccountScreen() {
        // With no stored account, the home must send the user to AccountActivity and finish
        // itself.
        EmailPullHomeActivity home = Robolectric.buildActivity(EmailPullHomeActivity.class).setup().get();

        assertEquals(AccountActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void storedAccountWithoutPasswordOpensAccountScreen() {
        // Only the user name is stored, so without a password the home must go to the account
        // screen and leave no dialog showing.
        new PreferenceHelper(context, "spConfigInfo").putString("sp_userName", MailTestServer.ADDRESS);
        EmailPullHomeActivity home = Robolectric.buildActivity(EmailPullHomeActivity.class).setup().get();

        assertEquals(AccountActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void storedAccountLogsInAndShowsInboxNewestFirst() throws Exception {
        // "older" is stored before "newer", so a newest-first list reads "newer", "older".
        put(server, "INBOX", "older");
        put(server, "INBOX", "newer");
        PreferenceHelper prefs = new PreferenceHelper(context, "spConfigInfo");
        prefs.putString("sp_userName", MailTestServer.ADDRESS);
        prefs.putString("sp_password", MailTestServer.PASSWORD);

        EmailPullHomeActivity home = Robolectric.buildActivity(EmailPullHomeActivity.class).setup().get();
        waitFor(() -> shownList(home) != null && subjects(shownList(home)).equals(Arrays.asList("newer", "older")));
        assertEquals(MailTestServer.ADDRESS, title(home));
    }

    @Test
    public void folderMenuShowsEachBoxAndBroadcastOpensFolder() throws Exception {
        put(server, "INBOX", "plain");
        // Flagged and already read, this mail belongs in the Starred box but not in Unread, while
        // "plain" is the only unread mail.
        Flags starredRead = new Flags(Flags.Flag.FLAGGED);
        starredRead.add(Flags.Flag.SEEN);
        put(server, "INBOX", "starred", starredRead);
        put(server, "Sent", "sent mail");
        EmailPullHomeActivity home = home(2);

        chooseBox(home, R.id.menu_sent, "Sent", "sent mail");
        chooseBox(home, R.id.menu_star, "Starred", "starred");
        chooseBox(home, R.id.menu_no_read, "Unread", "plain");
        // Back from a chosen box returns to the inbox, whose title is the account address.
        home.onBackPressed();
        assertEquals(MailTestServer.ADDRESS, title(home));

        // The broadcast is delivered on the main looper, hence the idle. With MYFOLDER_EXTRA it
        // opens that folder; without it, it returns to the inbox.
        context.sendBroadcast(new Intent(EmailPullHomeActivity.REFRESH_ACTION).putExtra(EmailPullHomeActivity.MYFOLDER_EXTRA, "Junk"));
        ShadowLooper.idleMainLooper();
        assertEquals("Junk", title(home));
        context.sendBroadcast(new Intent(EmailPullHomeActivity.REFRESH_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(MailTestServer.ADDRESS, title(home));
    }

    @Test
    public void switchingAccountListsOnlyItsMailsAndSwitchingBackTheFirstOnes() throws Exception {
        String other = "other@example.com";
        // A second GreenMail user whose mails are delivered straight into its own store, so they
        // never appear in the first account.
        GreenMailUser otherUser = server.greenMail.setUser(other, other, "pw2");
        put(server, "INBOX", "For tester");
        for (String subject : new String[]{"For other only", "Other second"}) {
            otherUser.deliver(GreenMailUtil.createTextEmail(other, "x@example.com", subject, "", ServerSetupTest.SMTP));
        }
        // The second account's stored info starts with a wrong password, so the first switch must
        // fail before the correct "pw2" is saved.
        ServerInfo info = new AccountStore(context).getServerInfo(MailTestServer.ADDRESS);
        info.setLoginName(other);
        info.setPassword("wrong");
        new AccountStore(context).save(info);
        // Both logins are bound under study uid "1", so both show as rows in the title popup.
        for (String name : new String[]{MailTestServer.ADDRESS, other}) {
            AccountBind bind = new AccountBind();
            bind.setStudyUid("1");
            bind.setLoginName(name);
            new AccountApi(context).save(bind);
        }
        EmailPullHomeActivity home = home(1);
        pickAccount(home, 1);
        waitFor(() -> context.getString(R.string.account_login_failed).equals(ShadowToast.getTextOfLatestToast()));
        // A failed login must keep the current home open and leave no dialog showing.
        assertFalse(home.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
        info.setPassword("pw2");
        new AccountStore(context).save(info);

        // Row 1 lists only the other user's two mails, newest first; row 0 brings back the first
        // account's single mail.
        home = switchTo(home, 1, "Other second", "For other only");
        assertEquals(other, AppConfig.currentAccount.getLoginName());
        switchTo(home, 0, "For tester");
    }

    /** Picks the account row of the title's popup; the restarted home must list just these subjects. */
    private static EmailPullHomeActivity switchTo(EmailPullHomeActivity home, int row, String... subjects) throws Exception {
        // The switch restarts the home, so the old one must finish before its next started intent
        // is built into the new screen.
        pickAccount(home, row);
        waitFor(home::isFinishing);
        EmailPullHomeActivity next = Robolectric.buildActivity(EmailPullHomeActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> shownList(next) != null && subjects(shownList(next)).equals(Arrays.asList(subjects)));
        return next;
    }

    private static void pickAccount(EmailPullHomeActivity home, int row) {
        // Tapping the title opens a popup whose content children are the account rows, in the
        // order of the row index.
        home.findViewById(R.id.tv_actionbar).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(row).performClick();
    }

    @Test
    public void searchListsMatchingMailsOfTheFolderAndOpensOne() throws Exception {
        putThree();
        EmailPullHomeActivity home = home(3);
        home.findViewById(R.id.ll_search_area).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = (ListView) search.findViewById(R.id.lv_search);

        ((EditText) search.findViewById(R.id.et_search)).setText("lunch");
        // Lower-case "lunch" must match "Lunch plans", and "sender@example" must match all three
        // mails.
        assertEquals(1, list.getCount());
        ((EditText) search.findViewById(R.id.et_search)).setText("sender@example");
        assertEquals(3, list.getCount());
        shadowOf(list).performItemClick(2);
        // Tapping a result passes that mail's message number as emailId.
        assertEquals(((Email) list.getItemAtPosition(2)).getMessageNum(),
                shadowOf(search).getNextStartedActivity().getIntExtra("emailId", 0));
    }

    @Test
    public void batchEditMarksReadStarsAndDeletesCheckedMails() throws Exception {
        putThree();
        EmailPullHomeActivity home = home(3);
        // Batch rows 0 and 1 are the newest two mails, "Minutes" and "Report", which sit at folder
        // indexes 2 and 1.
        batch(home, R.id.tv_batch_read, 0, 1);
        waitFor(() -> flags(server, "INBOX", 2).contains(Flags.Flag.SEEN) && flags(server, "INBOX", 1).contains(Flags.Flag.SEEN)
                && ((Email) shownList(home).getItemAtPosition(2)).isSeen());
        // Row 2 is "Lunch plans", the oldest mail, at folder index 0.
        batch(home, R.id.tv_batch_star, 2);
        waitFor(() -> flags(server, "INBOX", 0).contains(Flags.Flag.FLAGGED));
        batch(home, R.id.tv_batch_delete, 0);
        // Deleting row 0 removes "Minutes", leaving the other two, newest first.
        waitFor(() -> subjects(shownList(home)).equals(Arrays.asList("Report", "Lunch plans")));

        // The Junk box holds no mail, so batch edit must refuse with a toast.
        menu(home, R.id.menu_junk);
        menu(home, R.id.menu_batch_edit);
        assertEquals("There is no mail to edit here", ShadowToast.getTextOfLatestToast());
    }

    private void putThree() throws Exception {
        put(server, "INBOX", "Lunch plans");
        put(server, "INBOX", "Report");
        put(server, "INBOX", "Minutes");
    }

    private static void batch(EmailPullHomeActivity home, int action, int... rows) throws Exception {
        // Opens the batch screen from the menu, checks the given rows, presses the action, and
        // waits for the batch screen to finish before the caller checks the results.
        menu(home, R.id.menu_batch_edit);
        BatchEditingEmailActivity edit = Robolectric.buildActivity(BatchEditingEmailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        for (int row : rows) {
            ((ListView) edit.findViewById(R.id.lv_batch)).setItemChecked(row, true);
        }
        edit.findViewById(action).performClick();
        waitFor(edit::isFinishing);
    }

    private static void chooseBox(EmailPullHomeActivity home, int menuId, String title, String subject) throws Exception {
        // The menu item switches the folder; its list must hold exactly the one expected subject,
        // and the title must name the box.
        menu(home, menuId);
        waitFor(() -> subjects(shownList(home)).equals(Arrays.asList(subject)));
        assertEquals(title, title(home));
    }

    /**
     * The action bar text shows the account address for the inbox and the box or folder name
     * otherwise.
     */
    private static String title(EmailPullHomeActivity home) {
        return ((TextView) home.findViewById(R.id.tv_actionbar)).getText().toString();
    }
}
