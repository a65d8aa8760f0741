/*
 * Receives the detail mail from GetEmailDataService, shows it on the detail screen, and closes the
 * loading dialog in every outcome.
 */
package com.elnoren.email.activity;

import com.elnoren.email.bean.Email;
import com.elnoren.email.service.GetEmailDataService;

class EmailDetailFetchCallback implements GetEmailDataService.EmailListener {

    final EmailDetailActivity activity;

    EmailDetailFetchCallback(EmailDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Email email) {
        // A null mail is treated like a failure: nothing is filled and only the dialog closes.
        if (email != null) {
            // The true argument is passed through to fillEmailDetail.
            activity.fillEmailDetail(email, true);
        }
        activity.dismissLoadingDialog();
    }

    @Override
    public void onFailure() {
        activity.dismissLoadingDialog();
    }
}
