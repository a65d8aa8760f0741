/*
 * After the local rows are pruned, listHandler is asked to fetch a page; any failure goes to
 * sendErrorMessage instead.
 */
package com.elnoren.email.fragment;

import android.util.Log;

import com.elnoren.email.config.AppConfig;

/**
 * Deletes the local mails of the current folder whose UIDs are not listed (no longer on the server).
 */
class DeleteLocalMissingTask implements Runnable {

    final EmailPullFragment fragment;
    final long[] uids;

    DeleteLocalMissingTask(EmailPullFragment fragment, long[] uids) {
        this.fragment = fragment;
        this.uids = uids;
    }

    @Override
    public void run() {
        try {
            StringBuilder sb = new StringBuilder();
            for (long uid : uids) {
                sb.append("'" + uid + "'").append(",");
            }

            // Drops the trailing comma, so uids {5, 9} become '5','9'. An empty array makes
            // lastIndexOf return -1, so substring throws and the catch reports it.
            String uidString = sb.toString().substring(0, sb.toString().lastIndexOf(","));
            fragment.mailDao.deleteByIds(uidString, fragment.folderName);
            fragment.listHandler.obtainMessage(AppConfig.MSG_FETCH_PAGE).sendToTarget();
        } catch (Exception e) {
            fragment.sendErrorMessage("deleteLocalServerHasNotExit err==" + Log.getStackTraceString(e));
        }
    }
}
