package com.elnoren.email.activity;

/**
 * Result of a mail server connection test: the session on success, the exception on failure.
 */
public interface MailCallback {

    void onConnected(Object obj);

    void onFailure(Object obj);
}
