/*
 * Moves one mail between folders: removes its local row, posts MSG_MOVE_SUCCESS with the mail ID,
 * then asks the server to move it. Any exception, including one after success was posted, sends
 * MSG_MOVE_FAILED with a MOVE record instead.
 */
package com.elnoren.email.fragment;

import android.os.Handler;
import android.os.Message;

import com.elnoren.email.bean.Email;
import com.elnoren.email.bean.MailOperation;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.enums.FailedOptionType;
import com.elnoren.email.utils.MailClient;

class MoveMailTask implements Runnable {

    final EmailPullFragment fragment;
    final Email email;
    final Handler handler;
    final String sourceFolder;
    final String targetFolder;

    MoveMailTask(EmailPullFragment fragment, Email email, Handler handler, String sourceFolder, String targetFolder) {
        this.fragment = fragment;
        this.email = email;
        this.handler = handler;
        this.sourceFolder = sourceFolder;
        this.targetFolder = targetFolder;
    }

    @Override
    public void run() {
        try {
            fragment.mailDao.deleteByMailId(email.getMailID());
            Message msg = handler.obtainMessage(AppConfig.MSG_MOVE_SUCCESS);
            msg.obj = email.getMailID();
            msg.sendToTarget();

            MailClient.getInstance(fragment.getHostActivity()).moveTo(sourceFolder, Long.valueOf(email.getMsgUID()), targetFolder);
        } catch (Exception e) {
            MailOperation operation = fragment.createOperationRecord(email, FailedOptionType.MOVE.getType());
            operation.setFolder(sourceFolder);
            // The source goes in folder and the target in mailId, so a move from Inbox to Archive
            // records folder Inbox and mailId Archive.
            operation.setMailId(targetFolder);
            operation.setTime(System.currentTimeMillis());
            Message msg = handler.obtainMessage(AppConfig.MSG_MOVE_FAILED);
            msg.obj = operation;
            msg.sendToTarget();
        }
    }
}
