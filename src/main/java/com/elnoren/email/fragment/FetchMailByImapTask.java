/*
 * Fetches the full mails for a batch of list entries by their message numbers, saves them under
 * the fragment's current folder and tells listHandler to refresh. Errors are logged and passed to
 * sendErrorMessage.
 */
package com.elnoren.email.fragment;

import android.util.Log;

import com.elnoren.email.bean.Email;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.service.MailServiceFactory;
import com.elnoren.email.utils.LogUtils;

import java.util.List;

class FetchMailByImapTask implements Runnable {

    final EmailPullFragment fragment;
    final List emails;

    FetchMailByImapTask(EmailPullFragment fragment, List emails) {
        this.fragment = fragment;
        this.emails = emails;
    }

    @Override
    public void run() {
        try {
            // msgIds keeps list order, so msgIds[i] is the message number of emails.get(i); the
            // same array goes to saveMails alongside the fetched list.
            int[] msgIds = new int[emails.size()];
            for (int i = 0; i < emails.size(); i++) {
                // Each element must be an Email; anything else throws ClassCastException, which
                // the catch reports.
                msgIds[i] = ((Email) emails.get(i)).getMessageNum();
            }

            LogUtils.log("EmailPullFragment.class", "getMailByIMAP begin");
            List mailList = MailServiceFactory.create(fragment.getHostActivity()).fetchByIds(fragment.folderName, msgIds);

            LogUtils.log("EmailPullFragment.class", "getMailByIMAP end == " + mailList.size());
            fragment.mailDao.saveMails(mailList, fragment.folderName, msgIds);
            // This is sent only after saving, so the handler sees the mails already stored. On an
            // exception MSG_ERROR is sent instead.
            fragment.listHandler.obtainMessage(AppConfig.MSG_REFRESH_DONE).sendToTarget();

            LogUtils.log("EmailPullFragment.class", "end");
        } catch (Exception e) {
            LogUtils.log("EmailPullFragment.class", Log.getStackTraceString(e));
            fragment.sendErrorMessage(Log.getStackTraceString(e));
        }
    }
}
