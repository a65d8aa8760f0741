package com.elnoren.email.utils;

import com.elnoren.email.bean.Recipient;

import java.util.ArrayList;

import javax.mail.internet.InternetAddress;

/**
 * Turns mail addresses into recipients and quoted header text.
 */
public class RecipientUtils {

    /**
     * Null for a null address; the name falls back to the address.
     */
    public static Recipient toRecipient(InternetAddress address) {
        if (address == null) {
            return null;
        }
        String name = StringUtils.isEmpty(address.getPersonal()) ? address.getAddress() : address.getPersonal();
        return new Recipient(name, address.getAddress());
    }

    public static ArrayList<Recipient> toRecipients(InternetAddress[] addresses) {
        if (addresses == null) {
            return null;
        }
        ArrayList<Recipient> list = new ArrayList<Recipient>();
        for (InternetAddress address : addresses) {
            list.add(toRecipient(address));
        }
        return list;
    }

    /**
     * Appends the addresses, separated by ";", to the label; "" when there are none.
     */
    public static String appendAddresses(InternetAddress[] addresses, StringBuffer label) {
        if (addresses == null || addresses.length == 0) {
            return "";
        }
        for (int i = 0; i < addresses.length; i++) {
            label.append(i == 0 ? "" : ";").append(android.text.TextUtils.htmlEncode(addresses[i].toUnicodeString()));
        }
        return label.toString();
    }
}
