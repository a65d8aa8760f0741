/*
 * Runs on its own thread to join the chat room for the fragment's roomId, then posts the outcome
 * to the fragment's handler: no connection, a failed join (a null room) or success. chatRoom is
 * written here before the success message is sent, and the handler's initial load relies on that.
 */
package com.elnoren.mobile.live;

import com.elnoren.mobile.chat.manager.ChatClientHolder;

class ConnectRoomTask implements Runnable {
    final LiveChatFragment fragment;

    ConnectRoomTask(LiveChatFragment liveChatFragment) {
        fragment = liveChatFragment;
    }

    @Override
    public void run() {
        if (!ChatClientHolder.getInstance(fragment.appContext).getClient().isConnect()) {
            fragment.handler.sendEmptyMessage(LiveChatFragment.MSG_CONNECT_ERROR);
            return;
        }

        fragment.chatRoom = ChatClientHolder.getInstance(fragment.appContext).getClient().chatRoomManager.joinRoom(String.valueOf(fragment.roomId));
        if (fragment.chatRoom != null) {
            fragment.handler.sendEmptyMessage(LiveChatFragment.MSG_ENTERROOM_SUCCESS);
        } else {
            fragment.handler.sendEmptyMessage(LiveChatFragment.MSG_JOIN_ROOM_ERROR);
        }
    }
}
