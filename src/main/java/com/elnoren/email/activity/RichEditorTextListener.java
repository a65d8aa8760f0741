/*
 * Rechecks the send button's state on every change to the rich editor's text.
 */
package com.elnoren.email.activity;

import jp.wasabeef.richeditor.RichEditor;

class RichEditorTextListener implements RichEditor.OnTextChangeListener {

    final EditEmailActivity activity;

    RichEditorTextListener(EditEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChange(String text) {
        activity.updateSendButtonState();
    }
}
