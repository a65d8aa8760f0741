/*
 * Holds what is needed to send one mail: the server host and port, the login and whether to
 * authenticate, the sender, three arrays of receiver addresses, the subject, the body and the
 * attachment list. It is a plain bean with no checks. Each setter keeps the reference it is given,
 * so the arrays and the list stay shared with the caller. A field left unset stays null, or false
 * for validate.
 */
package com.elnoren.email.bean;

import java.util.List;

/**
 * A mail to send or save as a draft, with the server it goes through.
 */
public class MailInfo {

    private String mailServerHost;
    /**
     * The port is kept as text here, unlike the int ports of ServerInfo.
     */
    private String mailServerPort;
    private String userName;
    private String password;
    private boolean validate;
    private String fromAddress;
    private String[] receivers;
    private String[] cReceivers;
    private String[] mReceivers;
    private String subject;
    private String content;
    private List<Attachment> attachmentInfos;

    public String getMailServerHost() {
        return mailServerHost;
    }

    public void setMailServerHost(String mailServerHost) {
        this.mailServerHost = mailServerHost;
    }

    public String getMailServerPort() {
        return mailServerPort;
    }

    public void setMailServerPort(String mailServerPort) {
        this.mailServerPort = mailServerPort;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isValidate() {
        return validate;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String[] getReceivers() {
        return receivers;
    }

    public void setReceivers(String[] receivers) {
        this.receivers = receivers;
    }

    public String[] getcReceivers() {
        return cReceivers;
    }

    public void setcReceivers(String[] cReceivers) {
        this.cReceivers = cReceivers;
    }

    public String[] getmReceivers() {
        return mReceivers;
    }

    public void setmReceivers(String[] mReceivers) {
        this.mReceivers = mReceivers;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<Attachment> getAttachmentInfos() {
        return attachmentInfos;
    }

    public void setAttachmentInfos(List<Attachment> attachmentInfos) {
        this.attachmentInfos = attachmentInfos;
    }
}
