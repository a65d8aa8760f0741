/*
 * Calls the editor's updateSendButtonState after each edit of the field it is attached to, once
 * the new text is in place. The other two callbacks do nothing.
 */
package com.elnoren.email.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-evaluates the send button whenever a recipient field or the subject changes.
 */
class RecipientTextWatcher implements TextWatcher {

    final EditEmailActivity activity;

    RecipientTextWatcher(EditEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.updateSendButtonState();
    }
}
