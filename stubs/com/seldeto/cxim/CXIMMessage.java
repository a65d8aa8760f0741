package com.seldeto.cxim;

import com.seldeto.cxim.messageBody.CXIMMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chat SDK's message (in-memory replacement of the SDK, see CXIMClient).
 * The id and sender are set when the message is sent.
 */
public class CXIMMessage {
    private String messageId;
    private String sendUid;
    private String recvUid;
    private boolean isChatRoom;
    private CXIMDefines.CXMessagetype messageType;
    private final List<CXIMMessageBody> bodies = new ArrayList<>();

    public String getMessageId() {
        return messageId;
    }

    void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSendUid() {
        return sendUid;
    }

    void setSendUid(String sendUid) {
        this.sendUid = sendUid;
    }

    public String getRecvUid() {
        return recvUid;
    }

    public void setRecvUid(String recvUid) {
        this.recvUid = recvUid;
    }

    public void setIsChatRoom(boolean isChatRoom) {
        this.isChatRoom = isChatRoom;
    }

    public void setMessageType(CXIMDefines.CXMessagetype messageType) {
        this.messageType = messageType;
    }

    public void addBody(CXIMMessageBody body) {
        bodies.add(body);
    }

    /** Null when the message has no body. */
    public CXIMMessageBody[] getMessageBodys() {
        return bodies.isEmpty() ? null : bodies.toArray(new CXIMMessageBody[0]);
    }
}
