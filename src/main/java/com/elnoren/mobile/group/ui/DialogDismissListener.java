/*
 * Dialog button handler that dismisses the CustomDialog captured at construction, not the
 * DialogInterface passed to onClick. It also ignores which button was pressed.
 */
package com.elnoren.mobile.group.ui;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final TopicDetailFragment.DeleteDialogHolder owner;
    final com.elnoren.core.widget.CustomDialog dialog;

    DialogDismissListener(TopicDetailFragment.DeleteDialogHolder deleteDialogHolder, com.elnoren.core.widget.CustomDialog customDialog) {
        this.owner = deleteDialogHolder;
        this.dialog = customDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.dialog.dismiss();
    }
}
