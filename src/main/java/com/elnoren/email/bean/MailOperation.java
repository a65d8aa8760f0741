package com.elnoren.email.bean;

/**
 * A mail operation that failed on the server, kept to be applied or filtered later. type is a
 * FailedOptionType value; mailId holds the UID, a marker or the target folder, as the poster sets.
 */
public class MailOperation {

    private long time;
    private int status;
    private String messageId;
    private String msgUid;
    private int hasAttachment;
    private int type;
    private String folder;
    private String mailId;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMsgUid() {
        return msgUid;
    }

    public void setMsgUid(String msgUid) {
        this.msgUid = msgUid;
    }

    public int getHasAttachment() {
        return hasAttachment;
    }

    public void setHasAttachment(int hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getMailId() {
        return mailId;
    }

    public void setMailId(String mailId) {
        this.mailId = mailId;
    }
}
