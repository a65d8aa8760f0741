/*
 * Reacts to focus moving between the editor's fields: each recipient field shows its add button
 * only while focused, and focusing the To field, subject or body updates which recipient rows are
 * visible.
 */
package com.elnoren.email.activity;

import android.view.View;

class FocusChangeListener implements View.OnFocusChangeListener {

    final EditEmailActivity activity;

    FocusChangeListener(EditEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == activity.receiverView) {
            if (hasFocus) {
                activity.updateRecipientVisibility();
            }
            activity.toggleAddButton(hasFocus, activity.addReceiverButton);
        } else if (v == activity.bccView) {
            activity.toggleAddButton(hasFocus, activity.addBccButton);
        } else if (v == activity.copyView) {
            activity.toggleAddButton(hasFocus, activity.addCopyButton);
        } else if (v == activity.contentEditor) {
            if (hasFocus) {
                activity.updateRecipientVisibility();
            }
        } else {
            // Losing focus on the body or subject does nothing, and any other view is ignored.
            if (v == activity.subjectEdit && hasFocus) {
                activity.updateRecipientVisibility();
            }
        }
    }
}
