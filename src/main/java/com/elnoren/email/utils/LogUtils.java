/*
 * Thin wrappers over android.util.Log with the caller's tag. log and info both write at info
 * level, d at debug and error at error.
 */
package com.elnoren.email.utils;

import android.util.Log;

/**
 * Log output of the mail module.
 */
public class LogUtils {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
