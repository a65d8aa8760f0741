/*
 * Runs on a worker thread. Attachment names and input streams of the Email are paired by index,
 * each stream is written through FileUtils.saveToFile, and the resulting list is posted to the
 * activity's uiHandler. Any exception drops the whole batch: nothing is posted, and only a log
 * entry is written.
 */
package com.elnoren.email.activity;

import android.os.Message;
import android.util.Log;

import com.elnoren.email.bean.Attachment;
import com.elnoren.email.bean.Email;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.utils.FileUtils;
import com.elnoren.email.utils.LogUtils;

import java.util.ArrayList;

/**
 * Saves the fetched mail's attachment streams to files and posts them as MSG_ATTACHMENTS_LOADED.
 */
class LoadAttachmentsTask implements Runnable {

    final EmailDetailActivity activity;
    final Email email;

    LoadAttachmentsTask(EmailDetailActivity activity, Email email) {
        this.activity = activity;
        this.email = email;
    }

    @Override
    public void run() {
        try {
            ArrayList<Attachment> attachments = new ArrayList<Attachment>();
            // Both lists must line up by index. With 2 names and 1 stream, i = 1 throws, and no
            // attachments are posted.
            for (int i = 0; i < email.getAttachments().size(); i++) {
                Attachment attachment = new Attachment();
                attachment.setFileName(email.getAttachments().get(i));
                attachment.setFilePath(FileUtils.saveToFile(attachment.getFileName(),
                        email.getAttachmentsInputStreamsList().get(i)));
                attachments.add(attachment);
            }
            // Obtained from uiHandler, so sendToTarget delivers the list to the activity on its
            // handler's thread.
            Message msg = activity.uiHandler.obtainMessage(AppConfig.MSG_ATTACHMENTS_LOADED);
            msg.obj = attachments;
            msg.sendToTarget();
        } catch (Exception e) {
            LogUtils.error("EmailDetailActivity", Log.getStackTraceString(e));
        }
    }
}
