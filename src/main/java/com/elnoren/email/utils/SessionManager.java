package com.elnoren.email.utils;

import javax.mail.Session;

/**
 * Holds the mail session of the signed-in account.
 */
public class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    private Session session;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void setSession(Session session) {
        this.session = session;
    }
}
