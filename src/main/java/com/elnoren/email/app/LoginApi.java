package com.elnoren.email.app;

import android.content.Context;

import com.elnoren.email.activity.MailCallback;
import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.AccountStore;
import com.elnoren.email.utils.AppContext;
import com.elnoren.email.utils.MailClient;
import com.elnoren.email.utils.MailConfig;
import com.elnoren.email.utils.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.mail.Session;

/**
 * Signs in to a mail account: connects to its SMTP and IMAP servers and, on success, sets the
 * session and server settings in AppConfig and stores the account. Blocking; returns JSON with
 * "error" on failure.
 */
public class LoginApi {

    /**
     * Uses the account's stored server settings, or settings derived from its domain.
     */
    public static JSONObject login(String username, String password) {
        MailConfig.initSmtpServer(username, password);
        return login(AppConfig.smtpServer);
    }

    public static JSONObject login(ServerInfo serverInfo) {
        MailConfig.setSmtpServer(serverInfo);
        MailConfig.initStoreServer();
        Object smtp = connect(serverInfo, true);
        Object result = smtp instanceof Session ? connect(AppConfig.storeServer, false) : smtp;
        JSONObject json = new JSONObject();
        try {
            if (!(result instanceof Session)) {
                json.put("error", String.valueOf(result));
                return json;
            }
            AppConfig.session = (Session) smtp;
            SessionManager.getInstance().setSession((Session) smtp);
            Context context = AppContext.getContext();
            new AccountStore(context).save(serverInfo);
            MailConfig.init(context);
            json.put("loginName", serverInfo.getLoginName());
            json.put("smtpServer", serverInfo.getServerName());
            json.put("storeServer", serverInfo.getStoreServerName());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * Connects to the SMTP or IMAP server; the session on success, else the exception (null on
     * timeout). The client reports success from JavaMail's event thread, so this waits for it.
     */
    private static Object connect(ServerInfo serverInfo, boolean smtp) {
        final BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(2);
        MailCallback callback = new MailCallback() {
            @Override
            public void onConnected(Object obj) {
                results.offer(obj);
            }

            @Override
            public void onFailure(Object obj) {
                results.offer(obj);
            }
        };
        if (smtp) {
            new MailClient().openSmtpSession(serverInfo, callback);
        } else {
            new MailClient().openImapSession(serverInfo, callback);
        }
        try {
            return results.poll(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return e;
        }
    }
}
