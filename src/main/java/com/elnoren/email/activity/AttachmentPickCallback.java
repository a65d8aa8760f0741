/*
 * Appends each file chosen in the file picker to the edit screen's attachments, naming it after
 * the file in its path, then refreshes the count label and the list.
 */
package com.elnoren.email.activity;

import com.elnoren.email.bean.Attachment;
import com.elnoren.email.filepicker.FilePicker;
import com.elnoren.email.utils.CollectionUtils;
import com.elnoren.email.utils.FileUtils;

class AttachmentPickCallback implements FilePicker.OnFilesSelectedListener {

    final EditEmailActivity activity;

    AttachmentPickCallback(EditEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFilesSelected(String[] paths) {
        for (String path : paths) {
            Attachment attachment = new Attachment();
            attachment.setFilePath(path);
            attachment.setFileName(FileUtils.getFileName(path));
            activity.attachments.add(attachment);
        }
        // With two attachments already present and three files picked, the label reads 5.
        activity.attachCountText.setText(CollectionUtils.isEmpty(activity.attachments) ? "" : String.valueOf(activity.attachments.size()));
        activity.attachmentAdapter.notifyDataSetChanged();
    }
}
