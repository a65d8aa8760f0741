/*
 * Asks the mail service built for the fragment's host activity for the mails with the given UIDs
 * in the fragment's folder. The result goes to the fragment's list handler as MSG_MAILS_RECEIVED.
 * Any exception sends an error message with its stack trace instead, so no result message is
 * posted.
 */
package com.elnoren.email.fragment;

import android.os.Message;
import android.util.Log;

import com.elnoren.email.config.AppConfig;
import com.elnoren.email.service.MailServiceFactory;

/**
 * Fetches the envelopes of the mails with these UIDs and posts them as MSG_MAILS_RECEIVED.
 */
class FetchMailsByUidTask implements Runnable {

    final EmailPullFragment fragment;
    final long[] uids;

    FetchMailsByUidTask(EmailPullFragment fragment, long[] uids) {
        this.fragment = fragment;
        this.uids = uids;
    }

    @Override
    public void run() {
        try {
            Message msg = fragment.listHandler.obtainMessage(AppConfig.MSG_MAILS_RECEIVED);
            // msg.obj carries whatever fetchByUids returns.
            msg.obj = MailServiceFactory.create(fragment.getHostActivity()).fetchByUids(fragment.folderName, uids);
            msg.sendToTarget();
        } catch (Exception e) {
            fragment.sendErrorMessage("fetchMailsByUid err== " + Log.getStackTraceString(e));
        }
    }
}
