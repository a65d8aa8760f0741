/*
 * Handles the detail screen's action popup by opening EditEmailActivity to forward or reply to the
 * mail being viewed.
 */
package com.elnoren.email.activity;

import android.content.Intent;
import android.view.View;

import com.elnoren.email.R;

class EmailDetailMenuListener implements View.OnClickListener {

    final EmailDetailActivity activity;

    EmailDetailMenuListener(EmailDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The popup closes before any branch, so a tap on a view other than the two buttons just
        // dismisses it.
        activity.actionPopup.dismiss();
        int id = v.getId();
        if (id == R.id.btn_yes) {
            Intent intent = new Intent(activity, EditEmailActivity.class);
            // editType 4 is the mode that EmailFetchCallback fills with fillForward.
            intent.putExtra("editType", 4);
            // The folder and message id travel as emailType and emailId, the same extras in both
            // branches.
            intent.putExtra("emailType", activity.emailFolder);
            intent.putExtra("emailId", activity.currentEmailId);
            activity.startActivity(intent);
        } else if (id == R.id.btn_no) {
            Intent intent = new Intent(activity, EditEmailActivity.class);
            // editType 3 is the mode that EmailFetchCallback fills with fillReply.
            intent.putExtra("editType", 3);
            intent.putExtra("emailType", activity.emailFolder);
            intent.putExtra("emailId", activity.currentEmailId);
            activity.startActivity(intent);
        }
    }
}
