/*
 * Marks the open mail as DELETED on the server, using the folder in emailType and the message
 * number in emailId.
 */
package com.elnoren.email.activity;

import android.util.Log;

import com.elnoren.email.service.MailFlagHelper;
import com.elnoren.email.utils.LogUtils;

import javax.mail.Flags;
import javax.mail.MessagingException;

class EmailDeleteRunnable implements Runnable {

    final EditEmailActivity activity;

    EmailDeleteRunnable(EditEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            MailFlagHelper.getInstance(activity).setFlag(activity.emailType, activity.emailId, Flags.Flag.DELETED);
        } catch (MessagingException e) {
            LogUtils.log("EditEmailActivity.class", Log.getStackTraceString(e));
        }
    }
}
