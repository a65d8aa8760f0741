/*
 * Sends the composed mail with the shared AppConfig session and passes the success flag to
 * EmailSendResultRunnable on the UI thread.
 */
package com.elnoren.email.activity;

import com.elnoren.email.bean.MailInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.utils.MailClient;

class EmailSendRunnable implements Runnable {

    final EditEmailActivity activity;
    final MailInfo mailInfo;

    EmailSendRunnable(EditEmailActivity activity, MailInfo mailInfo) {
        this.activity = activity;
        this.mailInfo = mailInfo;
    }

    @Override
    public void run() {
        boolean success = new MailClient().sendMail(mailInfo, AppConfig.session);
        // The result is handed over because the toasts in EmailSendResultRunnable must run on the
        // UI thread.
        activity.runOnUiThread(new EmailSendResultRunnable(this, success));
    }
}
