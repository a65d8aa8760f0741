package com.seldeto.cxim.room;

import com.seldeto.cxim.CXIMClient;
import com.seldeto.cxim.CXIMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the chat SDK's chat room (in-memory replacement of the SDK, see CXIMClient):
 * its members and its history, oldest first.
 */
public class CXIMChatRoom {
    private final String roomId;
    private final List<CXIMMessage> history = new ArrayList<>();
    /** The clients that joined. */
    public final List<CXIMClient> members = new CopyOnWriteArrayList<>();

    public CXIMChatRoom(String roomId) {
        this.roomId = roomId;
    }

    public String GetChatRoomId() {
        return roomId;
    }

    public synchronized void addMessage(CXIMMessage message) {
        history.add(message);
    }

    /**
     * Up to count messages, oldest first: the newest ones for messageId "0", else the ones just
     * before the message with that id (none when the id is unknown).
     */
    public synchronized ArrayList<CXIMMessage> LoadNumbersOfMessages(int count, String messageId) {
        int end = history.size();
        if (!"0".equals(messageId)) {
            end = 0;
            for (int i = 0; i < history.size(); i++) {
                if (history.get(i).getMessageId().equals(messageId)) {
                    end = i;
                    break;
                }
            }
        }
        return new ArrayList<>(history.subList(Math.max(0, end - count), end));
    }
}
