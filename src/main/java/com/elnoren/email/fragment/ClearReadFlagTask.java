package com.elnoren.email.fragment;

import android.os.Handler;
import android.os.Message;

import com.elnoren.email.bean.Email;
import com.elnoren.email.bean.MailOperation;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.enums.FailedOptionType;
import com.elnoren.email.utils.MailClient;

import javax.mail.Flags;

/**
 * Marks one mail unread, first locally and then on the server.
 */
class ClearReadFlagTask implements Runnable {

    final EmailPullFragment fragment;
    final Email email;
    final Handler handler;
    final String folder;

    ClearReadFlagTask(EmailPullFragment fragment, Email email, Handler handler, String folder) {
        this.fragment = fragment;
        this.email = email;
        this.handler = handler;
        this.folder = folder;
    }

    @Override
    public void run() {
        try {
            fragment.mailDao.updateReadFlag(email, 0);
            // Success is reported before the server call, so a failure arrives later as
            // MSG_UNSEEN_FAILED.
            handler.obtainMessage(AppConfig.MSG_UNSEEN_SUCCESS).sendToTarget();

            MailClient.getInstance(fragment.getHostActivity()).clearFlag(folder, Long.valueOf(email.getMsgUID()), Flags.Flag.SEEN);
        } catch (Exception e) {
            // Type 0 with "ClearFlagSeen" tells this retry apart from MarkReadTask's type 1
            // record. The folder is the one the flag was cleared in.
            MailOperation operation = fragment.createOperationRecord(email, FailedOptionType.READ.getType());
            operation.setFolder(folder);
            operation.setMailId("ClearFlagSeen");
            operation.setType(0);
            Message msg = handler.obtainMessage(AppConfig.MSG_UNSEEN_FAILED);
            msg.obj = operation;
            msg.sendToTarget();
        }
    }
}
