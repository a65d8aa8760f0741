/*
 * Loads one page of PAGE_SIZE room messages from a start id on a worker thread and posts the
 * result to the fragment's handler. A null or empty page posts MSG_HIDE_PROGRESS, which only ends
 * the refresh. Otherwise the start id picks the case: "0" is the first load, which replaces the
 * list, and any other id brings older messages that are put in front.
 */
package com.elnoren.mobile.live;

import android.os.Message;

import com.seldeto.cxim.CXIMMessage;

import java.util.ArrayList;

class LoadMessagesTask implements Runnable {
    final LiveChatFragment fragment;

    final String messageId;

    LoadMessagesTask(LiveChatFragment liveChatFragment, String s) {
        fragment = liveChatFragment;
        messageId = s;
    }

    @Override
    public void run() {
        // chatRoom is read without a check here; loadMessages starts this task only after finding
        // it non-null.
        ArrayList<CXIMMessage> messages = fragment.chatRoom.LoadNumbersOfMessages(LiveChatFragment.PAGE_SIZE, messageId);
        if (messages == null || messages.size() == 0) {
            fragment.handler.sendEmptyMessage(LiveChatFragment.MSG_HIDE_PROGRESS);
        } else {
            Message message = fragment.handler.obtainMessage();
            message.obj = messages;
            if ("0".equals(messageId)) {
                message.what = LiveChatFragment.MSG_RECV_MESSAGE_LIST;
            } else {
                message.what = LiveChatFragment.MSG_RECV_OLDER_MESSAGE_LIST;
            }
            fragment.handler.sendMessage(message);
        }
    }
}
