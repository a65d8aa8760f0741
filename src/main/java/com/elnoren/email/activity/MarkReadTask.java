/*
 * Marks one mail read, first in the local store and then on the server, where it sets the SEEN
 * flag by the mail's UID. The result goes to the detail activity's handler as MSG_MARK_READ. arg1
 * is 1 when the server call succeeded. On failure obj holds a READ failure record.
 */
package com.elnoren.email.activity;

import android.os.Message;

import com.elnoren.email.bean.Email;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.enums.FailedOptionType;
import com.elnoren.email.utils.MailClient;

import javax.mail.Flags;

/**
 * Marks the opened mail read locally and on the server; arg1 0 carries the record of a server
 * failure.
 */
class MarkReadTask implements Runnable {

    final EmailDetailActivity activity;
    final Email email;

    MarkReadTask(EmailDetailActivity activity, Email email) {
        this.activity = activity;
        this.email = email;
    }

    @Override
    public void run() {
        // The local flag is written before the server call, so it stays set even when the server
        // step fails.
        activity.emailRepository.updateReadFlag(email, 1);
        Message msg = activity.uiHandler.obtainMessage(AppConfig.MSG_MARK_READ);
        try {
            MailClient.getInstance(activity).setFlag(activity.emailFolder, Long.valueOf(email.getMsgUID()), Flags.Flag.SEEN);
            msg.arg1 = 1;
        } catch (Exception e) {
            // Long.valueOf throws on a null or non-numeric UID, and that also ends here, leaving
            // arg1 at its default 0.
            msg.obj = activity.buildMailRecord(email, FailedOptionType.READ.getType());
        }
        msg.sendToTarget();
    }
}
