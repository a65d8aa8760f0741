/*
 * Checks LoginApi.login against a local mail server. A correct login must set the static session,
 * the SMTP and IMAP servers and the current account in AppConfig, store the password and report
 * logged in. A wrong password must yield a JSON "error" key and no login.
 */
package com.elnoren.email.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elnoren.email.MailTestServer;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.AccountStore;
import com.elnoren.email.utils.LoginUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginApiTest {

    private Context context;
    private MailTestServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new MailTestServer(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginSetsSessionAndServers() {
        JSONObject json = LoginApi.login(MailTestServer.ADDRESS, MailTestServer.PASSWORD);

        assertFalse(json.toString(), json.has("error"));
        assertNotNull(AppConfig.session);
        assertEquals(server.serverInfo.getPort(), AppConfig.smtpServer.getPort());
        assertEquals(server.serverInfo.getImapPort(), AppConfig.storeServer.getPort());
        assertEquals(MailTestServer.ADDRESS, AppConfig.currentAccount.getLoginName());
        // The password is read back from AccountStore by address, so the login must have saved it,
        // not only held it in AppConfig.
        assertEquals(MailTestServer.PASSWORD, new AccountStore(context).getServerInfo(MailTestServer.ADDRESS).getPassword());
        assertTrue(LoginUtils.isLoggedIn(context));
    }

    @Test
    public void wrongPasswordReturnsError() {
        server.serverInfo.setPassword("wrong");
        // AppConfig.session is static and may still hold an earlier login's session, so it is
        // cleared before the failing attempt.
        AppConfig.session = null;

        JSONObject json = LoginApi.login(server.serverInfo);

        assertTrue(json.has("error"));
        assertFalse(LoginUtils.isLoggedIn(context));
    }
}
