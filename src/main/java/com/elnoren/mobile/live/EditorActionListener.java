/*
 * Sends the chat input from the keyboard: an IME Send or Done action, or a hardware Enter
 * key-down, calls the fragment's sendInput and consumes the event; anything else is left to the
 * default handling.
 */
package com.elnoren.mobile.live;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
    final LiveChatFragment fragment;

    EditorActionListener(LiveChatFragment liveChatFragment) {
        fragment = liveChatFragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // && binds tighter than ||, so the Enter test is the third alternative; the event is null
        // for plain IME actions, hence the null check.
        if (actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_DONE
                || event != null
                && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                && KeyEvent.ACTION_DOWN == event.getAction()) {
            fragment.sendInput();
            return true;
        }
        return false;
    }
}
