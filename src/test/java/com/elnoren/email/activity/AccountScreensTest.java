/*
 * Drives the account screens against GreenMail: signing in, checking and saving server settings,
 * deleting the current account from personal settings, and deleting chosen accounts. Each test
 * gets a new server in setUp and stops it in tearDown. Bindings are saved under the getRecipients
 * id, and results are read from toasts, started activities and the stored accounts.
 */
package com.elnoren.email.activity;

import static com.elnoren.email.BoxTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.elnoren.email.MailTestServer;
import com.elnoren.email.R;
import com.elnoren.email.app.LoginApi;
import com.elnoren.email.bean.AccountBind;
import com.elnoren.email.bean.User;
import com.elnoren.email.dao.AccountApi;
import com.elnoren.email.dao.AccountStore;
import com.elnoren.email.helper.AutoLoginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * A second bound address. No GreenMail user is set up for it.
     */
    private static final String OTHER = "other@example.com";
    private Context context;
    private MailTestServer server;
    /**
     * The id that account bindings are saved and read under, as AutoLoginHelper.getRecipients
     * gives it.
     */
    private String studyUid;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Builds the server, which also stores the account's server settings, so each screen finds
        // the host and ports.
        server = new MailTestServer(context);
        studyUid = AutoLoginHelper.getInstance().getRecipients(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Saves a binding of the address to the test's id without signing in.
     */
    private void bind(String loginName) {
        AccountBind bind = new AccountBind();
        bind.setStudyUid(studyUid);
        bind.setLoginName(loginName);
        new AccountApi(context).save(bind);
    }

    private static String started(Activity activity) {
        // Takes the next started intent off Robolectric's queue, so two calls in a row see two
        // different starts. It returns null when nothing was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private <T extends Activity> T open(Class<T> type) {
        // Every screen is opened with the "user" extra set to the test account.
        Intent intent = new Intent(context, type).putExtra("user", new User(MailTestServer.ADDRESS));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void logsInAndOpensTheMailbox() throws Exception {
        final AccountActivity a = open(AccountActivity.class);
        a.findViewById(R.id.btn_account_login).performClick();
        // Clicking with empty fields must only show the empty-login toast, not start a login.
        assertEquals(a.getString(R.string.account_login_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.et_account_address)).setText(MailTestServer.ADDRESS);
        ((EditText) a.findViewById(R.id.et_account_password)).setText(MailTestServer.PASSWORD);
        a.findViewById(R.id.btn_account_login).performClick();
        // Finishing is the sign that the background login is done. The binding is then checked
        // under studyUid.
        waitFor(a::isFinishing);
        assertEquals(EmailPullHomeActivity.class.getName(), started(a));
        assertEquals(MailTestServer.ADDRESS, new AccountApi(context).getLoginName(studyUid));
    }

    @Test
    public void serverSettingsAreCheckedBeforeTheyStay() throws Exception {
        ServerSettingActivity a = open(ServerSettingActivity.class);
        EditText smtpPort = a.findViewById(R.id.et_smtp_port);
        assertEquals(String.valueOf(server.serverInfo.getPort()), smtpPort.getText().toString());
        // Port 1 gets no SMTP answer, so the check fails. The stored port must still be the
        // server's real port, which shows nothing is saved before the check passes.
        smtpPort.setText("1");
        a.findViewById(R.id.actionbar_tv_send).performClick();
        waitFor(() -> a.getString(R.string.server_check_failed).equals(ShadowToast.getTextOfLatestToast()));
        AccountStore store = new AccountStore(context);
        assertEquals(server.serverInfo.getPort(), store.getServerInfo(MailTestServer.ADDRESS).getPort());

        smtpPort.setText(String.valueOf(server.serverInfo.getPort()));
        ((EditText) a.findViewById(R.id.et_store_host)).setText("localhost");
        // With POP3 chosen and the store host changed to "localhost", the save succeeds and
        // finishes the screen. The stored store host then reads "localhost".
        a.findViewById(R.id.rb_pop3).performClick();
        a.findViewById(R.id.actionbar_tv_send).performClick();
        waitFor(a::isFinishing);
        assertEquals("localhost", store.getServerInfo(MailTestServer.ADDRESS).getStoreServerName());
    }

    @Test
    public void personalSettingsDeleteTheCurrentAccountAndOpenServerSettings() throws Exception {
        // Signs in and binds the account so the settings screen has a current account to show and
        // delete.
        LoginApi.login(MailTestServer.ADDRESS, MailTestServer.PASSWORD);
        bind(MailTestServer.ADDRESS);
        EmailPersonalSettingActivity a = open(EmailPersonalSettingActivity.class);
        a.findViewById(R.id.server_setting_rl).performClick();
        assertEquals(ServerSettingActivity.class.getName(), started(a));
        // Deleting opens the login screen and leaves no bindings for studyUid.
        a.findViewById(R.id.delete_ll).performClick();
        assertEquals(AccountActivity.class.getName(), started(a));
        assertTrue(new AccountApi(context).getAccounts(studyUid).isEmpty());
    }

    @Test
    public void deleteAccountRemovesTheChosenOne() throws Exception {
        LoginApi.login(MailTestServer.ADDRESS, MailTestServer.PASSWORD);
        bind(MailTestServer.ADDRESS);
        bind(OTHER);
        final DeleteAccountActivity a = open(DeleteAccountActivity.class);
        // Before any click, the first bound address is selected.
        assertEquals(MailTestServer.ADDRESS, a.selectedUser.getLoginName());

        // Selects the second row, then confirms the delete in the dialog. One account must remain.
        a.accountListView.performItemClick(null, 1, 1);
        a.findViewById(R.id.actionbar_tv_send).performClick();
        a.deleteDialog.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> a.accountAdapter.getCount() == 1);

        // Calling deleteAccount for OTHER directly must end with the failure toast.
        a.deleteAccount(OTHER);
        waitFor(() -> a.getString(R.string.delete_account_failed).equals(ShadowToast.getTextOfLatestToast()));

        // The next confirmed delete finishes the screen and opens AccountActivity.
        a.findViewById(R.id.actionbar_tv_send).performClick();
        a.deleteDialog.findViewById(R.id.tv_confirm).performClick();
        waitFor(a::isFinishing);
        assertEquals(AccountActivity.class.getName(), started(a));
    }
}
