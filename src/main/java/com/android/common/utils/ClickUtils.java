package com.android.common.utils;

import android.os.SystemClock;

/**
 * Guards against double taps.
 */
public class ClickUtils {
    private static final long MIN_INTERVAL = 500;
    private static long lastClickTime = -MIN_INTERVAL;

    /** True when this tap comes less than 500 ms after the last accepted one. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
