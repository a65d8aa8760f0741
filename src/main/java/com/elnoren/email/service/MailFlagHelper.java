package com.elnoren.email.service;

import android.content.Context;

import com.elnoren.email.utils.MailClient;

import javax.mail.Flags;
import javax.mail.MessagingException;

/**
 * Sets a flag on a mail of the signed-in account, through MailClient's flag operation.
 */
public class MailFlagHelper {

    private final Context context;

    private MailFlagHelper(Context context) {
        this.context = context;
    }

    public static MailFlagHelper getInstance(Context context) {
        return new MailFlagHelper(context);
    }

    public void setFlag(String folder, int messageNum, Flags.Flag flag) throws MessagingException {
        MailClient.getInstance(context).setFlag(folder, messageNum, flag);
    }
}
