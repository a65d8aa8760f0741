/*
 * Downloads and stores each listed mail one at a time by its message number in the fragment's
 * current folder, notifying opHandler after each save with that mail's message ID.
 */
package com.elnoren.email.fragment;

import android.os.Message;
import android.util.Log;

import com.elnoren.email.bean.Email;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.service.MailReceiver;
import com.elnoren.email.service.MailServiceFactory;
import com.elnoren.email.utils.LogUtils;

import java.util.List;

class ReceiveMailTask implements Runnable {

    final EmailPullFragment fragment;
    final List emails;

    ReceiveMailTask(EmailPullFragment fragment, List emails) {
        this.fragment = fragment;
        this.emails = emails;
    }

    @Override
    public void run() {
        for (Email email : (List<Email>) emails) {
            // The try wraps one mail, so a failed fetch or save is only logged, sends no message,
            // and the loop goes on with the next mail.
            try {
                MailReceiver mailReceiver = MailServiceFactory.create(fragment.getHostActivity())
                        .fetchById(fragment.folderName, email.getMessageNum());
                fragment.mailDao.saveMail(mailReceiver, fragment.folderName, email.getMessageNum());

                // Sends one MSG_REFRESH_MESSAGE per saved mail, carrying its message ID, and only
                // after that mail is saved.
                Message msg = fragment.opHandler.obtainMessage(AppConfig.MSG_REFRESH_MESSAGE);
                msg.obj = mailReceiver.getMessageID();
                msg.sendToTarget();
            } catch (Exception e) {
                LogUtils.log("receive_msg", "parse Email and getMailDetail== " + Log.getStackTraceString(e));
            }
        }
    }
}
