package com.elnoren.email.activity;

import android.os.Message;

import com.elnoren.email.config.AppConfig;
import com.elnoren.email.enums.FailedOptionType;
import com.elnoren.email.utils.MailClient;

import javax.mail.Flags;

/**
 * Deletes the opened mail locally, then on the server: flagged deleted inside the trash folder,
 * moved to the trash anywhere else. A server failure is queued as a record (MSG_DELETE_QUEUED),
 * so the next sync hides its UID.
 */
class DeleteTask implements Runnable {

    final EmailDetailActivity activity;

    DeleteTask(EmailDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.emailRepository.deleteByMailId(activity.mail.getMailID());
        long uid = Long.valueOf(activity.mail.getMsgUID());
        try {
            if (activity.emailFolder.equals(activity.preferences.getString("sp_delete_folder_name"))) {
                MailClient.getInstance(activity).setFlag(activity.emailFolder, uid, Flags.Flag.DELETED);
            } else {
                MailClient.getInstance(activity).moveTo(activity.emailFolder, uid, AppConfig.TRASH_FOLDER);
            }
            activity.uiHandler.sendEmptyMessage(AppConfig.MSG_DELETE_SUCCESS);
        } catch (Exception e) {
            Message msg = activity.uiHandler.obtainMessage(AppConfig.MSG_DELETE_QUEUED);
            msg.obj = activity.buildMailRecord(activity.mail, FailedOptionType.DELETE.getType());
            msg.sendToTarget();
        }
    }
}
