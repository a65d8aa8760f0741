/*
 * Dialog button handler that, through its DeleteDialogHolder, calls the fragment's deleteReply. It
 * passes no id and does not check which button was pressed.
 */
package com.elnoren.mobile.group.ui;

import android.content.DialogInterface;

class DialogConfirmListener implements DialogInterface.OnClickListener {
    final TopicDetailFragment.DeleteDialogHolder owner;

    DialogConfirmListener(TopicDetailFragment.DeleteDialogHolder deleteDialogHolder) {
        this.owner = deleteDialogHolder;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.owner.fragment.deleteReply();
    }
}
