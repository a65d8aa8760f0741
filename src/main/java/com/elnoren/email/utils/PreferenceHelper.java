/*
 * Wraps one named SharedPreferences file opened in private mode, with typed getters and a string
 * putter.
 */
package com.elnoren.email.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file. Missing strings read as "".
 */
public class PreferenceHelper {

    private final SharedPreferences preferences;

    public PreferenceHelper(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public long getLong(String key) {
        // A missing long reads as 0; use contains to tell a stored 0 from an absent key.
        return preferences.getLong(key, 0);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void putString(String key, String value) {
        // commit writes to disk synchronously on the calling thread, and each put is its own
        // commit, so MailConfig.init's nine puts are nine writes.
        preferences.edit().putString(key, value).commit();
    }
}
