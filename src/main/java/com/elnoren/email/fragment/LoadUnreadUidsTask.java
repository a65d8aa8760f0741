package com.elnoren.email.fragment;

import android.os.Message;
import android.util.Log;

import com.elnoren.email.bean.MailOperation;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.EmailRecordDao;
import com.elnoren.email.enums.FailedOptionType;
import com.elnoren.email.service.MailServiceFactory;
import com.elnoren.email.utils.CollectionUtils;

import java.util.List;

/**
 * Lists the server UIDs for the folder, drops those with pending failed operations, and posts the
 * rest as a long[].
 */
class LoadUnreadUidsTask implements Runnable {

    final EmailPullFragment fragment;

    LoadUnreadUidsTask(EmailPullFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            List<Long> uids = MailServiceFactory.create(fragment.getHostActivity()).listUids(fragment.folderName);
            fragment.mailDao.updateMessageNums(uids, fragment.folderName);

            List<MailOperation> records = new EmailRecordDao(fragment.getActivity()).getOperations();

            // Skipped when either list is empty. A record drops a UID whose text equals its
            // msgUid: DELETE records always do, MOVE records only when their folder differs from
            // the current one. For example, a MOVE record with msgUid "42" and folder "Sent" drops
            // 42 while the inbox is shown.
            if (!CollectionUtils.isEmpty(records) && !CollectionUtils.isEmpty(uids)) {
                for (MailOperation record : records) {
                    // The loop runs backwards so that remove(i) does not shift unvisited indexes,
                    // and break stops after one match per record.
                    for (int i = uids.size() - 1; i >= 0; i--) {
                        if (String.valueOf(uids.get(i).longValue()).equalsIgnoreCase(record.getMsgUid())) {
                            if (record.getType() == FailedOptionType.DELETE.getType()) {
                                uids.remove(i);
                                break;
                            }
                            if (record.getType() == FailedOptionType.MOVE.getType()
                                    && !record.getFolder().equalsIgnoreCase(fragment.folderName)) {
                                uids.remove(i);
                                break;
                            }
                        }
                    }
                }
            }

            long[] localIds = new long[uids.size()];
            for (int i = 0; i < uids.size(); i++) {
                localIds[i] = uids.get(i);
            }

            Message msg = fragment.listHandler.obtainMessage(AppConfig.MSG_UIDS_LOADED);
            msg.obj = localIds;
            msg.sendToTarget();
        } catch (Exception e) {
            // Errors go to sendErrorMessage, and MSG_UIDS_LOADED is not sent.
            fragment.sendErrorMessage("getAllUIDList err== " + Log.getStackTraceString(e));
        }
    }
}
