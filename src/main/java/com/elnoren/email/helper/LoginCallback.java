/*
 * A connected Session is stored in AppConfig.session and SessionManager, and the mail config is
 * reset and rebuilt from the task's context; a failure is only logged.
 */
package com.elnoren.email.helper;

import android.util.Log;

import com.elnoren.email.activity.MailCallback;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.utils.LogUtils;
import com.elnoren.email.utils.MailConfig;
import com.elnoren.email.utils.SessionManager;

import javax.mail.MessagingException;
import javax.mail.Session;

/**
 * Receives the result of the MailClient.testSmtp call started by AutoLoginTask.
 */
class LoginCallback implements MailCallback {

    final AutoLoginTask task;

    LoginCallback(AutoLoginTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(Object obj) {
        // The casts expect a MessagingException on failure and a Session on connect; any other
        // type throws ClassCastException.
        logLoginFailure((MessagingException) obj);
    }

    @Override
    public void onConnected(Object obj) {
        onSessionReady((Session) obj);
    }

    public void onSessionReady(Session session) {
        // A null session is ignored, leaving AppConfig.session null so a later tryAutoLogin starts
        // a login again.
        if (session != null) {
            AppConfig.session = session;
            SessionManager.getInstance().setSession(session);
            MailConfig.reset();
            MailConfig.init(task.context);
            LogUtils.log("StudyAccountHelper.class", task.account + " Auto Login Success");
        }
    }

    public void logLoginFailure(MessagingException me) {
        LogUtils.log("StudyAccountHelper.class", "Email Auto Login Failed" + Log.getStackTraceString(me));
    }
}
