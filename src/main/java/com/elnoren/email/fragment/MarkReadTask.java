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
 * Marks one mail read, first locally and then on the server.
 */
class MarkReadTask implements Runnable {

    final EmailPullFragment fragment;
    final Email email;
    final Handler handler;
    final String folder;

    MarkReadTask(EmailPullFragment fragment, Email email, Handler handler, String folder) {
        this.fragment = fragment;
        this.email = email;
        this.handler = handler;
        this.folder = folder;
    }

    @Override
    public void run() {
        try {
            fragment.mailDao.updateReadFlag(email, 1);
            // Success is reported before the server call, so a server failure arrives later as a
            // separate MSG_SEEN_FAILED.
            handler.obtainMessage(AppConfig.MSG_SEEN_SUCCESS).sendToTarget();

            MailClient.getInstance(fragment.getHostActivity()).setFlag(folder, Long.valueOf(email.getMsgUID()), Flags.Flag.SEEN);
        } catch (Exception e) {
            // The record keeps the folder the flag was set in. Type 1 with "flagSeen" marks it as a
            // set-read retry, unlike ClearReadFlagTask's type 0.
            MailOperation operation = fragment.createOperationRecord(email, FailedOptionType.READ.getType());
            operation.setFolder(folder);
            operation.setMailId("flagSeen");
            operation.setType(1);
            Message msg = handler.obtainMessage(AppConfig.MSG_SEEN_FAILED);
            msg.obj = operation;
            msg.sendToTarget();
        }
    }
}
