/*
 * Send button handler; it shares sendInput with the keyboard path, so both go through the
 * connection check.
 */
package com.elnoren.mobile.live;

import android.view.View;

class SendClickListener implements View.OnClickListener {
    final LiveChatFragment fragment;

    SendClickListener(LiveChatFragment liveChatFragment) {
        fragment = liveChatFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.sendInput();
    }
}
