/*
 * Carries one mail's headers, body, flags and attachments between the mail client, the local store
 * and the screens. A numeric msgUID is what the star and read tasks use to address the mail on the
 * server. The search screen uses messageNum to open a mail. The attachment lists start empty,
 * never null.
 */
package com.elnoren.email.bean;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.internet.InternetAddress;

/**
 * One mail as read from the server or the local store. mailID is the local row id (0: not
 * stored); envelope is true while only the headers have been fetched.
 */
public class Email {

    private int mailID;
    private String messageId;
    /**
     * Kept as a string; the flag tasks parse it with Long.valueOf, so it must hold a number before
     * those run.
     */
    private String msgUID;
    /**
     * The search screen passes this number to the detail view to pick the mail.
     */
    private int messageNum;
    private String folder;
    private String subject;
    /**
     * May be null; the list shows an unknown name and search treats it as empty text.
     */
    private InternetAddress from;
    /**
     * The list shows to[0] for the sent and draft folders; null or empty falls back to the unknown
     * name.
     */
    private InternetAddress[] to;
    private InternetAddress[] cc;
    private InternetAddress[] bcc;
    private Date sentdate;
    /**
     * HTML when html is true; the list preview then reduces it to text.
     */
    private String content;
    private boolean html;
    /**
     * Decides both the unread dot and the row's swipe menu type in the list.
     */
    private boolean seen;
    private boolean star;
    private boolean replysign;
    private boolean hasAttachment;
    private boolean envelope;
    /**
     * Starts empty; setAttachments may replace it.
     */
    private ArrayList<String> attachments = new ArrayList<String>();
    private ArrayList<Attachment> attachmentList = new ArrayList<Attachment>();
    /**
     * Has no setter; callers add streams to the list that the getter returns.
     */
    private List<InputStream> attachmentsInputStreamsList = new ArrayList<InputStream>();

    public int getMailID() {
        return mailID;
    }

    public void setMailID(int mailID) {
        this.mailID = mailID;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMsgUID() {
        return msgUID;
    }

    public void setMsgUID(String msgUID) {
        this.msgUID = msgUID;
    }

    public int getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public InternetAddress getFrom() {
        return from;
    }

    public void setFrom(InternetAddress from) {
        this.from = from;
    }

    public InternetAddress[] getTo() {
        return to;
    }

    public void setTo(InternetAddress[] to) {
        this.to = to;
    }

    public InternetAddress[] getCc() {
        return cc;
    }

    public void setCc(InternetAddress[] cc) {
        this.cc = cc;
    }

    public InternetAddress[] getBcc() {
        return bcc;
    }

    public void setBcc(InternetAddress[] bcc) {
        this.bcc = bcc;
    }

    public Date getSentdate() {
        return sentdate;
    }

    public void setSentdate(Date sentdate) {
        this.sentdate = sentdate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isHtml() {
        return html;
    }

    public void setHtml(boolean html) {
        this.html = html;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public boolean isStar() {
        return star;
    }

    public void setStar(boolean star) {
        this.star = star;
    }

    public boolean isReplysign() {
        return replysign;
    }

    public void setReplysign(boolean replysign) {
        this.replysign = replysign;
    }

    public boolean isHasAttachment() {
        return hasAttachment;
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    public boolean isEnvelope() {
        return envelope;
    }

    public void setEnvelope(boolean envelope) {
        this.envelope = envelope;
    }

    /** Attachment file names, in the order of getAttachmentsInputStreamsList. */
    public ArrayList<String> getAttachments() {
        // Returns the live list, so adding to it changes this mail.
        return attachments;
    }

    public void setAttachments(ArrayList<String> attachments) {
        this.attachments = attachments;
    }

    /** Attachments saved to files. */
    public ArrayList<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public List<InputStream> getAttachmentsInputStreamsList() {
        return attachmentsInputStreamsList;
    }
}
