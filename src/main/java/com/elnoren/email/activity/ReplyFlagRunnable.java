/*
 * After a reply, marks the original mail ANSWERED on the server, records it locally with
 * setReplysign and updateEmail, and broadcasts action_reply_refresh_list with the message number
 * so mail lists can refresh.
 */
package com.elnoren.email.activity;

import android.content.Intent;
import android.util.Log;

import com.elnoren.email.service.MailFlagHelper;
import com.elnoren.email.utils.LogUtils;

import javax.mail.Flags;

class ReplyFlagRunnable implements Runnable {

    final EditEmailActivity activity;

    ReplyFlagRunnable(EditEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            MailFlagHelper.getInstance(activity).setFlag(activity.emailType, activity.email.getMessageNum(), Flags.Flag.ANSWERED);
            activity.email.setReplysign(true);
            activity.fileUploader.updateEmail(activity.email, 1);
            Intent intent = new Intent("action_reply_refresh_list");
            intent.putExtra("msgNum", activity.email.getMessageNum());
            activity.sendBroadcast(intent);
        } catch (Exception e) {
            LogUtils.log("EditEmailActivity.class", Log.getStackTraceString(e));
        }
    }
}
