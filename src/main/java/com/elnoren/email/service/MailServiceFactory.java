package com.elnoren.email.service;

import android.content.Context;

import com.elnoren.email.utils.MailClient;

/**
 * Gives the mail list the client that reads the signed-in account's store server.
 */
public class MailServiceFactory {

    public static MailClient create(Context context) {
        return MailClient.getInstance(context);
    }
}
