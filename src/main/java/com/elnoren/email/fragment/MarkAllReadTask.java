/*
 * Marks every mail in the fragment's list as read on the server. It posts MSG_MARK_ALL_READ with
 * arg1 1 before the server call, and if anything throws, posts it again with arg1 0 and a list of
 * READ retry records.
 */
package com.elnoren.email.fragment;

import android.os.Message;
import android.util.Log;

import com.elnoren.email.bean.Email;
import com.elnoren.email.bean.MailOperation;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.enums.FailedOptionType;
import com.elnoren.email.utils.MailClient;
import com.elnoren.email.utils.CollectionUtils;
import com.elnoren.email.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Flags;

class MarkAllReadTask implements Runnable {

    final EmailPullFragment fragment;

    MarkAllReadTask(EmailPullFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            long[] uids = new long[fragment.emails.size()];
            for (int i = 0; i < fragment.emails.size(); i++) {
                // Long.valueOf parses the UID text; a non-numeric UID throws here, before any
                // message is sent, and goes to the catch.
                uids[i] = Long.valueOf(fragment.emails.get(i).getMsgUID());
            }

            Message msg = fragment.opHandler.obtainMessage(AppConfig.MSG_MARK_ALL_READ);
            msg.arg1 = 1;
            msg.sendToTarget();

            // Star and unread views are mapped to the inbox name so the flags are set in that
            // folder; this also changes fragment.folderName for later use.
            if (fragment.folderName.equals(fragment.prefs.getString("sp_star_folder_name"))
                    || fragment.folderName.equals(fragment.prefs.getString("sp_no_read_folder_name"))) {
                fragment.folderName = fragment.prefs.getString("sp_inbox_folder_name");
            }

            MailClient.getInstance(fragment.getHostActivity()).setFlags(fragment.folderName, uids, Flags.Flag.SEEN);
        } catch (Exception e) {
            LogUtils.log("EmailPullFragment.class", "批量标记已读失败== " + Log.getStackTraceString(e));
            List list = new ArrayList();

            if (!CollectionUtils.isEmpty(fragment.emails)) {
                for (int i = 0; i < fragment.emails.size(); i++) {
                    Email email = fragment.emails.get(i);
                    MailOperation operation = fragment.createOperationRecord(email, FailedOptionType.READ.getType());
                    operation.setFolder(fragment.folderName);
                    // Type 1 matches MarkReadTask's set-read records. folderName is the inbox name
                    // here only if the failure came after the switch above.
                    operation.setType(1);
                    operation.setTime(System.currentTimeMillis());
                    list.add(operation);
                }
            }

            // When both messages are sent, the handler sees arg1 1 first and arg1 0 after it.
            Message msg = fragment.opHandler.obtainMessage(AppConfig.MSG_MARK_ALL_READ);
            msg.obj = list;
            msg.arg1 = 0;
            msg.sendToTarget();
        }
    }
}
