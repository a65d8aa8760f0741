/*
 * Answers the save-draft prompt shown when leaving the editor: yes saves the mail as a draft and
 * exits, no closes the editor without saving.
 */
package com.elnoren.email.activity;

import android.view.View;

import com.elnoren.email.R;

class ConfirmDialogListener implements View.OnClickListener {

    final EditEmailActivity activity;

    ConfirmDialogListener(EditEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.draftPopup.dismiss();
        int id = v.getId();
        if (id == R.id.btn_yes) {
            // When edited is set, as the editType 1 load does, deleteOldDraft runs before the
            // save.
            if (activity.edited) {
                activity.deleteOldDraft();
                activity.saveAndExit();
            } else {
                activity.saveAndExit();
            }
        } else if (id == R.id.btn_no) {
            activity.draftPopup.dismiss();
            activity.finish();
        }
    }
}
