/*
 * Handles the delete-account dialog: cancel just closes it, confirm closes it and deletes the
 * account chosen in the list.
 */
package com.elnoren.email.activity;

import android.view.View;

import com.elnoren.email.R;

class DeleteAccountClickListener implements View.OnClickListener {

    final DeleteAccountActivity activity;

    DeleteAccountClickListener(DeleteAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            activity.deleteDialog.dismiss();
        } else if (v.getId() == R.id.tv_confirm) {
            activity.deleteDialog.dismiss();
            // selectedUser comes from the list's row click; if none was made, confirm only closes
            // the dialog.
            if (activity.selectedUser != null) {
                activity.deleteAccount(activity.selectedUser.getLoginName());
            }
        }
    }
}
