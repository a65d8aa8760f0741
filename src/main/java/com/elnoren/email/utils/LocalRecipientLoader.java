package com.elnoren.email.utils;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Reads the recipient list bundled with the app (assets/User.txt, a JSON array of name, email,
 * fullpinyin and simplepinyin).
 */
public class LocalRecipientLoader {

    public static JSONArray load(Context context) {
        try {
            InputStream in = context.getAssets().open("User.txt");
            return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            LogUtils.log("LocalRecipientLoader", Log.getStackTraceString(e));
            return new JSONArray();
        }
    }
}
