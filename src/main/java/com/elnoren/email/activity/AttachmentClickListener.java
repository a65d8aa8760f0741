package com.elnoren.email.activity;

import android.view.View;

import com.elnoren.email.helper.AutoLoginHelper;

/**
 * Opens the tapped attachment row's file (its tag is the index in attachments).
 */
class AttachmentClickListener implements View.OnClickListener {

    final EmailDetailActivity activity;

    AttachmentClickListener(EmailDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AutoLoginHelper.getInstance().openFile(activity, activity.attachments.get((Integer) v.getTag()).getFilePath());
    }
}
