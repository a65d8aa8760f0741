/*
 * Maps each mailbox kind to two strings: toString gives a mail domain for five kinds and getValue
 * gives an SMTP host or host prefix; NORMAL's toString falls back to its constant name.
 */
package com.elnoren.email.enums;

public enum MailboxType {
    ELNOREN, QQ, GMAIL, HOTMAIL, OUTLOOK, NORMAL;

    @Override
    public String toString() {
        switch (this) {
            case ELNOREN:
                return "elnoren.com";
            case QQ:
                return "qq.com";
            case GMAIL:
                return "gmail.com";
            case HOTMAIL:
                return "hotmail.com";
            case OUTLOOK:
                return "outlook.com";
            default:
                return super.toString();
        }
    }

    public String getValue() {
        switch (this) {
            case ELNOREN:
                return "smtp.exmail.qq.com";
            case OUTLOOK:
                return "smtp-mail.";
            case NORMAL:
                return "smtp.";
            default:
                // QQ, GMAIL and HOTMAIL land here and return their constant names, such as
                // "GMAIL", not a host.
                return super.toString();
        }
    }
}
