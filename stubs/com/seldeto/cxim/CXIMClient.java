package com.seldeto.cxim;

import com.seldeto.cxim.listener.MessageListener;
import com.seldeto.cxim.room.CXIMChatRoom;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the chat SDK's client: an in-memory replacement of the SDK and its server. Rooms
 * live in this process (createRoom); a message sent to a room gets the next id, goes to the
 * room's history and to the delegates of every other client that joined the room.
 */
public class CXIMClient {
    private static final Map<String, CXIMChatRoom> rooms = new ConcurrentHashMap<>();
    private static final AtomicLong nextId = new AtomicLong(1);

    public final ChatManager chatManager = new ChatManager();
    public final ChatRoomManager chatRoomManager = new ChatRoomManager();
    private final String uid;
    private volatile boolean connected = true;

    public CXIMClient(String uid) {
        this.uid = uid;
    }

    /** The server side: a room that clients can then join. */
    public static CXIMChatRoom createRoom(String roomId) {
        CXIMChatRoom room = new CXIMChatRoom(roomId);
        rooms.put(roomId, room);
        return room;
    }

    public boolean isConnect() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public class ChatManager {
        private final List<MessageListener> delegates = new CopyOnWriteArrayList<>();

        public void addDelegate(MessageListener listener) {
            delegates.add(listener);
        }

        public void removeDelegate(MessageListener listener) {
            delegates.remove(listener);
        }

        /** Delivers to the room named by the message's receiver; dropped while not connected. */
        public void sendMessage(CXIMMessage message) {
            CXIMChatRoom room = rooms.get(message.getRecvUid());
            if (!connected || room == null) {
                return;
            }
            message.setSendUid(uid);
            message.setMessageId(String.valueOf(nextId.getAndIncrement()));
            room.addMessage(message);
            for (CXIMClient member : room.members) {
                if (member != CXIMClient.this) {
                    for (MessageListener listener : member.chatManager.delegates) {
                        listener.onMessage(message);
                    }
                }
            }
        }
    }

    public class ChatRoomManager {
        /** Null when the room does not exist or the client is not connected. */
        public CXIMChatRoom joinRoom(String roomId) {
            CXIMChatRoom room = rooms.get(roomId);
            if (!connected || room == null) {
                return null;
            }
            if (!room.members.contains(CXIMClient.this)) {
                room.members.add(CXIMClient.this);
            }
            return room;
        }

        public boolean leaveRoom(String roomId) {
            CXIMChatRoom room = rooms.get(roomId);
            return connected && room != null && room.members.remove(CXIMClient.this);
        }
    }
}
