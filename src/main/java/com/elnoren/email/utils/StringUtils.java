/*
 * String and address checks, plus extraction of recipients' addresses into an array.
 */
package com.elnoren.email.utils;

import com.elnoren.email.bean.Recipient;

import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class StringUtils {

    /**
     * null and "" are empty; a whitespace-only string is not.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * True when the address is a well-formed mail address.
     */
    public static boolean isValidAddress(InternetAddress address) {
        // Null or empty addresses are rejected before validate is reached.
        if (address == null || isEmpty(address.getAddress())) {
            return false;
        }
        try {
            // validate throws AddressException when the address syntax is malformed.
            address.validate();
            return true;
        } catch (AddressException e) {
            return false;
        }
    }

    /**
     * The recipients' mail addresses, in order.
     */
    public static String[] joinAddresses(List<Recipient> recipients) {
        // The list must not be null; an empty list gives an empty array, and each slot keeps its
        // recipient's position.
        String[] addresses = new String[recipients.size()];
        for (int i = 0; i < addresses.length; i++) {
            addresses[i] = recipients.get(i).getEmail();
        }
        return addresses;
    }
}
