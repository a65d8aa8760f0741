/*
 * Exercises AccountApi and AutoLoginHelper against a stub HTTP server and a local mail server. A
 * study id is saved first, then accounts are bound to it and recipients added on the stub. The
 * first test checks lookups, credentials and removal. The second checks that tryAutoLogin, which
 * finishes asynchronously, fills the session, current account, cached recipients and saved user
 * name.
 */
package com.elnoren.email.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elnoren.email.BoxTestHelper;
import com.elnoren.email.MailTestServer;
import com.elnoren.email.bean.AccountBind;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.AccountApi;
import com.elnoren.email.dao.AccountStore;
import com.elnoren.email.enums.Account;
import com.elnoren.email.utils.LocalRecipientLoader;
import com.elnoren.email.utils.MailAccountHelper;
import com.elnoren.email.utils.PreferenceHelper;
import com.elnoren.stub.StubServer;
import com.gartetor.util.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginHelperTest {

    private Context context;
    private StubServer stub;
    private MailTestServer server;
    private AccountApi api;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        stub = StubServer.start();
        server = new MailTestServer(context);
        api = new AccountApi(context);
    }

    @After
    public void tearDown() {
        server.stop();
        stub.stop();
    }

    /**
     * Every bind is saved with Account.CURRENT's default value, and binding twice to one study
     * leaves two entries.
     */
    private void bind(String study, String loginName) {
        AccountBind bind = new AccountBind();
        bind.setStudyUid(study);
        bind.setLoginName(loginName);
        bind.setCurrent(Account.CURRENT.getDefaultValue());
        api.save(bind);
    }

    private void addRecipient(String study, String name) throws Exception {
        HttpUtils.get(stub.baseUrl() + "/email/recipients/add?studyUid=" + study + "&name=" + name
                + "&email=" + name + "@example.com&fullpinyin=" + name + "&simplepinyin=" + name.charAt(0));
    }

    @Test
    public void accountsOfAStudyAccount() throws Exception {
        AutoLoginHelper.getInstance().saveRecipients(context, "study8");
        bind("study8", "old@example.com");
        bind("study8", MailTestServer.ADDRESS);
        addRecipient("study8", "zhang");

        // With two binds for study8, the login name returned is the later one,
        // MailTestServer.ADDRESS.
        assertEquals(MailTestServer.ADDRESS, api.getLoginName("study8"));
        assertEquals(2, api.getAccounts("study8").size());
        // Credentials come back as a two-element array: address, then password.
        assertArrayEquals(new String[]{MailTestServer.ADDRESS, MailTestServer.PASSWORD},
                MailAccountHelper.getInstance().getAccountCredentials(context));
        assertEquals("zhang@example.com", api.getRecipients("study8").getJSONObject(0).getString("email"));

        // removeAccount returns the number of entries removed: 1 the first time, and 0 once the
        // entry is gone.
        assertEquals(1, api.removeAccount("study8", "old@example.com"));
        assertEquals(0, api.removeAccount("study8", "old@example.com"));
        api.delete("study8", MailTestServer.ADDRESS);
        assertTrue(api.getAccounts("study8").isEmpty());
        // Deleting the binding also drops the account's stored server info, so the lookup returns
        // null.
        assertNull(new AccountStore(context).getServerInfo(MailTestServer.ADDRESS));
    }

    @Test
    public void autoLoginSyncsRecipientsAndSetsSession() throws Exception {
        AutoLoginHelper.getInstance().saveRecipients(context, "study9");
        bind("study9", MailTestServer.ADDRESS);
        addRecipient("study9", "li");
        // Both fields are static. Clearing them lets the wait below show that tryAutoLogin set
        // them.
        AppConfig.session = null;
        AppConfig.currentAccount = null;

        AutoLoginHelper.getInstance().tryAutoLogin(context, "study9");

        // LoginCallback sets the session first, then the current account.
        BoxTestHelper.waitFor(() -> AppConfig.currentAccount != null);
        assertTrue(AppConfig.session != null);
        assertTrue(RecipientManager.getInstance().getCachedRecipients(context).contains("li@example.com"));
        assertEquals(MailTestServer.ADDRESS, AppConfig.currentAccount.getLoginName());
        assertEquals(MailTestServer.ADDRESS, new PreferenceHelper(context, "spConfigInfo").getString("sp_userName"));
        assertEquals(3, LocalRecipientLoader.load(context).length());
    }
}
