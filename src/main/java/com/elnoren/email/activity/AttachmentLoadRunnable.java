/*
 * Copies a mail's attachments to local files and hands the resulting Attachment list to the edit
 * screen's handler under MSG_ATTACHMENTS_LOAD. Names and input streams are paired by index, so
 * both lists must be in the same order.
 */
package com.elnoren.email.activity;

import android.os.Message;
import android.util.Log;

import com.elnoren.email.bean.Attachment;
import com.elnoren.email.bean.Email;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.utils.FileUtils;
import com.elnoren.email.utils.LogUtils;
import com.elnoren.email.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

class AttachmentLoadRunnable implements Runnable {

    final EditEmailActivity activity;
    final Email email;

    AttachmentLoadRunnable(EditEmailActivity activity, Email email) {
        this.activity = activity;
        this.email = email;
    }

    @Override
    public void run() {
        List<Attachment> attachments = new ArrayList<Attachment>();
        try {
            ArrayList<String> names = email.getAttachments();
            for (int i = 0; i < names.size(); i++) {
                String name = names.get(i);
                // saveToFile is called for every index, even one with an empty name, but only
                // named entries go into the list: names "a.pdf", "" and "b.png" give two
                // attachments.
                String path = FileUtils.saveToFile(name, email.getAttachmentsInputStreamsList().get(i));
                if (!StringUtils.isEmpty(name)) {
                    Attachment attachment = new Attachment();
                    attachment.setFileName(name);
                    attachment.setFilePath(path);
                    attachments.add(attachment);
                }
            }
        } catch (Exception e) {
            LogUtils.log("EditEmailActivity.class", Log.getStackTraceString(e));
        }
        // Sent after an exception too, with the attachments saved before it.
        Message msg = new Message();
        msg.what = AppConfig.MSG_ATTACHMENTS_LOAD;
        msg.obj = attachments;
        activity.handler.sendMessage(msg);
    }
}
