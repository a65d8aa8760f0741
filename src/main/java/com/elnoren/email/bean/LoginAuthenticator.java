/*
 * Supplies a fixed user name and password to JavaMail: the pair given to the constructor is handed
 * back, unchanged, whenever the session asks for authentication.
 */
package com.elnoren.email.bean;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Gives JavaMail the account's user name and password.
 */
public class LoginAuthenticator extends Authenticator {

    private final String userName;
    private final String password;

    public LoginAuthenticator(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(userName, password);
    }
}
