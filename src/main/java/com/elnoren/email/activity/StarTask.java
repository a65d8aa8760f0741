/*
 * Stars the opened mail: it sets the local star to 1, then sets FLAGGED on the server by the
 * mail's UID. On success it sends the empty message 1 to the detail activity's handler. Otherwise
 * it sends MSG_MARK_STAR carrying a STAR failure record.
 */
package com.elnoren.email.activity;

import android.os.Message;

import com.elnoren.email.enums.FailedOptionType;
import com.elnoren.email.utils.MailClient;

import javax.mail.Flags;

/**
 * Stars the opened mail locally and on the server: message 1, or MSG_MARK_STAR with the record of
 * a server failure.
 */
class StarTask implements Runnable {

    final EmailDetailActivity activity;

    StarTask(EmailDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The local star is written first and is not undone if the server call fails.
        activity.emailRepository.updateStar(activity.mail, 1);
        try {
            MailClient.getInstance(activity).setFlag(activity.emailFolder, Long.valueOf(activity.mail.getMsgUID()),
                    Flags.Flag.FLAGGED);
            // Only reached when setFlag returns normally; a null or non-numeric UID throws in
            // Long.valueOf and takes the failure path.
            activity.uiHandler.sendEmptyMessage(1);
        } catch (Exception e) {
            Message msg = activity.uiHandler.obtainMessage(EmailDetailActivity.MSG_MARK_STAR);
            msg.obj = activity.buildMailRecord(activity.mail, FailedOptionType.STAR.getType());
            msg.sendToTarget();
        }
    }
}
