/*
 * Runs on its own thread to leave the fragment's chat room while the client is connected, logging
 * whether the leave succeeded; when disconnected it does nothing. leaveChatRoom starts it and
 * skips it when there is no room.
 */
package com.elnoren.mobile.live;

import android.util.Log;

import com.elnoren.mobile.chat.manager.ChatClientHolder;

class LeaveRoomTask implements Runnable {
    final LiveChatFragment fragment;

    LeaveRoomTask(LiveChatFragment liveChatFragment) {
        fragment = liveChatFragment;
    }

    @Override
    public void run() {
        if (ChatClientHolder.getInstance(fragment.appContext).getClient().isConnect()) {
            if (ChatClientHolder.getInstance(fragment.appContext).getClient().chatRoomManager.leaveRoom(String.valueOf(fragment.roomId))) {
                Log.i(LiveChatFragment.TAG, "=======leaveRoom success");
            } else {
                Log.i(LiveChatFragment.TAG, "=======leaveRoom failure");
            }
        }
    }
}
