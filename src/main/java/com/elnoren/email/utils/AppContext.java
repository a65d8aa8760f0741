package com.elnoren.email.utils;

import android.content.Context;

import java.io.File;

/**
 * The application context, set by the application's start-up code.
 */
public class AppContext {

    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Deletes the files in the app's cache directory.
     */
    public static void clearCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
