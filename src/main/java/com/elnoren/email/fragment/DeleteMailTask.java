/*
 * Deletes one mail for the fragment. The local row is removed and MSG_DELETE_SUCCESS is posted to
 * the given handler first. Then the server copy is either flagged DELETED, when the folder is the
 * stored delete folder, or moved to AppConfig.TRASH_FOLDER otherwise. Any exception, local or
 * remote, becomes a MailOperation record sent as MSG_DELETE_FAILED.
 */
package com.elnoren.email.fragment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elnoren.email.bean.Email;
import com.elnoren.email.bean.MailOperation;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.enums.FailedOptionType;
import com.elnoren.email.utils.MailClient;
import com.elnoren.email.utils.LogUtils;

import javax.mail.Flags;

class DeleteMailTask implements Runnable {

    final EmailPullFragment fragment;
    final String folder;
    final Email email;
    final Handler handler;

    DeleteMailTask(EmailPullFragment fragment, String folder, Email email, Handler handler) {
        this.fragment = fragment;
        this.folder = folder;
        this.email = email;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            // Matching the stored delete-folder name means the mail is flagged DELETED where it
            // is; any other folder sends it to the trash folder by a move.
            if (folder.equals(fragment.prefs.getString("sp_delete_folder_name"))) {
                // Both branches remove the mail locally and send MSG_DELETE_SUCCESS before the server
                // call, so the row disappears even if the server step fails.
                fragment.mailDao.deleteByMailId(email.getMailID());
                Message msg = handler.obtainMessage(AppConfig.MSG_DELETE_SUCCESS);
                // The mail ID travels in msg.obj, in both branches.
                msg.obj = email.getMailID();
                msg.sendToTarget();

                MailClient.getInstance(fragment.getHostActivity())
                        .setFlag(folder, Long.valueOf(email.getMsgUID()), Flags.Flag.DELETED);
            } else {
                fragment.mailDao.deleteByMailId(email.getMailID());
                Message msg = handler.obtainMessage(AppConfig.MSG_DELETE_SUCCESS);
                msg.obj = email.getMailID();
                msg.sendToTarget();

                MailClient.getInstance(fragment.getHostActivity())
                        .moveTo(folder, Long.valueOf(email.getMsgUID()), AppConfig.TRASH_FOLDER);
            }
        } catch (Exception e) {
            MailOperation operation;
            // The same comparison picks the record kind: DELETE with TRASH_FOLDER as its folder,
            // or MOVE with the source folder as folder and the trash folder as target.
            if (folder.equals(fragment.prefs.getString("sp_delete_folder_name"))) {
                operation = fragment.createOperationRecord(email, FailedOptionType.DELETE.getType());
                operation.setTime(System.currentTimeMillis());
                operation.setFolder(AppConfig.TRASH_FOLDER);
            } else {
                operation = fragment.createOperationRecord(email, FailedOptionType.MOVE.getType());
                operation.setFolder(folder);
                operation.setTime(System.currentTimeMillis());
                // For MOVE records the mailId field holds the target folder, the same layout
                // MoveMailTask uses, so a move from Inbox stores folder Inbox and mailId
                // TRASH_FOLDER.
                operation.setMailId(AppConfig.TRASH_FOLDER);
            }

            LogUtils.log("EmailPullFragment.class", "delete email" + Log.getStackTraceString(e));
            // MSG_DELETE_FAILED can arrive after an earlier MSG_DELETE_SUCCESS for the same mail.
            Message msg = handler.obtainMessage(AppConfig.MSG_DELETE_FAILED);
            msg.obj = operation;
            msg.sendToTarget();
        }
    }
}
