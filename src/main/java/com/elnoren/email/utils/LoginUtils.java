package com.elnoren.email.utils;

import android.content.Context;

import com.elnoren.email.config.AppConfig;

public class LoginUtils {

    /**
     * True once a login has set the mail session and account.
     */
    public static boolean isLoggedIn(Context context) {
        return AppConfig.session != null && AppConfig.currentAccount != null;
    }
}
