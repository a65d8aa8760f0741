/*
 * Saves each received mail through the fragment's DAO under the fragment's folder, keyed with the
 * mail's message number, then tells the list handler that the refresh is done. An exception on any
 * mail stops the loop, skips MSG_REFRESH_DONE and sends an error message with the stack trace.
 * Mails saved before the failure stay saved.
 */
package com.elnoren.email.fragment;

import android.util.Log;

import com.elnoren.email.config.AppConfig;
import com.elnoren.email.service.MailReceiver;

import java.util.List;

/**
 * Stores the received mails in the fragment's folder, then posts MSG_REFRESH_DONE.
 */
class ProcessReceivedMailsTask implements Runnable {

    final EmailPullFragment fragment;
    final List<MailReceiver> receivedMails;

    ProcessReceivedMailsTask(EmailPullFragment fragment, List<MailReceiver> receivedMails) {
        this.fragment = fragment;
        this.receivedMails = receivedMails;
    }

    @Override
    public void run() {
        try {
            for (MailReceiver receiver : receivedMails) {
                fragment.mailDao.saveMail(receiver, fragment.folderName, receiver.getEmail().getMessageNum());
            }
            fragment.listHandler.obtainMessage(AppConfig.MSG_REFRESH_DONE).sendToTarget();
        } catch (Exception e) {
            fragment.sendErrorMessage("processReceivedMails err== " + Log.getStackTraceString(e));
        }
    }
}
