/*
 * Fills the editor from the mail fetched by GetEmailDataService, choosing how to fill it by
 * editType, and hides the progress dialog whether the fetch succeeds or fails.
 */
package com.elnoren.email.activity;

import com.elnoren.email.bean.Email;
import com.elnoren.email.service.GetEmailDataService;
import com.elnoren.email.utils.LogUtils;

class EmailFetchCallback implements GetEmailDataService.EmailListener {

    final EditEmailActivity activity;

    EmailFetchCallback(EditEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Email email) {
        // A null mail, or an editType other than 1, 3, 4 or 5, leaves the fields empty; for
        // example editType 2 only hides the dialog.
        if (email != null) {
            // Types 1 and 5 both fill from the mail, and only type 1 marks the draft as edited.
            if (activity.editType == 1) {
                activity.fillFromEmail(email);
                activity.edited = true;
            } else if (activity.editType == 3) {
                activity.fillReply(email);
            } else if (activity.editType == 4) {
                activity.fillForward(email);
            } else if (activity.editType == 5) {
                activity.fillFromEmail(email);
            }
        }
        activity.hideProgress();
    }

    @Override
    public void onFailure() {
        activity.hideProgress();
        // The failure is logged without a toast.
        LogUtils.log("EditEmailActivity.class", "GetEmailDataService Failed");
    }
}
