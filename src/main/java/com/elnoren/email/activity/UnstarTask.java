/*
 * Unstars the opened mail: it sets the local star to 0, then clears FLAGGED on the server by the
 * mail's UID. On success it sends the empty message 0 to the detail activity's handler. Otherwise
 * it sends MSG_UNMARK_STAR with a failure record of the STAR type.
 */
package com.elnoren.email.activity;

import android.os.Message;

import com.elnoren.email.enums.FailedOptionType;
import com.elnoren.email.utils.MailClient;

import javax.mail.Flags;

/**
 * Unstars the opened mail locally and on the server: message 0, or MSG_UNMARK_STAR with the record
 * of a server failure.
 */
class UnstarTask implements Runnable {

    final EmailDetailActivity activity;

    UnstarTask(EmailDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The local change comes first and stays even when the server call fails.
        activity.emailRepository.updateStar(activity.mail, 0);
        try {
            MailClient.getInstance(activity).clearFlag(activity.emailFolder, Long.valueOf(activity.mail.getMsgUID()),
                    Flags.Flag.FLAGGED);
            // Sent only after clearFlag returns; any exception, including a bad UID, goes to the
            // catch.
            activity.uiHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            Message msg = activity.uiHandler.obtainMessage(EmailDetailActivity.MSG_UNMARK_STAR);
            msg.obj = activity.buildMailRecord(activity.mail, FailedOptionType.STAR.getType());
            msg.sendToTarget();
        }
    }
}
