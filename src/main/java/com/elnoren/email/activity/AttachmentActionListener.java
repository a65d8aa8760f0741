/*
 * Handles the buttons of the attachment popup, each acting on the attachment at
 * pendingRenameIndex: delete it, rename it, or open it for preview.
 */
package com.elnoren.email.activity;

import android.view.View;

import com.elnoren.email.R;
import com.elnoren.email.helper.AutoLoginHelper;
import com.elnoren.email.utils.CollectionUtils;

class AttachmentActionListener implements View.OnClickListener {

    final EditEmailActivity activity;

    AttachmentActionListener(EditEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.renamePopup.dismiss();
        int id = v.getId();
        if (id == R.id.btn_del) {
            activity.attachments.remove(activity.pendingRenameIndex);
        } else if (id == R.id.btn_rename && activity.renamePopup.getName().length() > 0) {
            activity.attachments.get(activity.pendingRenameIndex).setFileName(activity.renamePopup.getName());
        } else if (id == R.id.btn_preview) {
            String filePath = activity.attachments.get(activity.pendingRenameIndex).getFilePath();
            AutoLoginHelper.getInstance().openFile(activity, filePath);
        }
        // The list refresh runs after any button, and the count label shows the list size, or is
        // blank once the last attachment is deleted.
        activity.attachmentAdapter.notifyDataSetChanged();
        activity.attachCountText.setText(CollectionUtils.isEmpty(activity.attachments) ? "" : String.valueOf(activity.attachments.size()));
    }
}
