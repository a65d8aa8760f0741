/*
 * Runs on the fragment's thread pool before a send: if the chat client is connected it posts
 * MSG_SEND so the send happens on the handler's thread, otherwise MSG_CONNECT_ERROR to show a
 * toast.
 */
package com.elnoren.mobile.live;

import com.elnoren.mobile.chat.manager.ChatClientHolder;

class ConnectionCheckTask implements Runnable {
    final LiveChatFragment fragment;

    ConnectionCheckTask(LiveChatFragment liveChatFragment) {
        fragment = liveChatFragment;
    }

    @Override
    public void run() {
        if (!ChatClientHolder.getInstance(fragment.appContext).getClient().isConnect()) {
            fragment.handler.sendEmptyMessage(LiveChatFragment.MSG_CONNECT_ERROR);
            return;
        }
        fragment.handler.sendEmptyMessage(LiveChatFragment.MSG_SEND);
    }
}
