/*
 * A plain Serializable holder for one account's servers, ports, login name, password and validate
 * flag. AccountStore maps each field to one column of the account table.
 */
package com.elnoren.email.bean;

import java.io.Serializable;

/**
 * A mail account's server settings. serverName and port are the SMTP server; storeServerName,
 * imapPort and pop3Port the server mail is read from. AppConfig.storeServer holds the store server
 * in serverName and port.
 */
public class ServerInfo implements Serializable {

    private String serverName;
    private int port;
    private String storeServerName;
    private int imapPort;
    private int pop3Port;
    private String loginName;
    private String password;
    /**
     * Starts true, while the int ports start at 0 until set. AccountStore writes it as 1 or 0, and
     * only 1 reads back as true.
     */
    private boolean validate = true;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getStoreServerName() {
        return storeServerName;
    }

    public void setStoreServerName(String storeServerName) {
        this.storeServerName = storeServerName;
    }

    public int getImapPort() {
        return imapPort;
    }

    public void setImapPort(int imapPort) {
        this.imapPort = imapPort;
    }

    public int getPop3Port() {
        return pop3Port;
    }

    public void setPop3Port(int pop3Port) {
        this.pop3Port = pop3Port;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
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
}
