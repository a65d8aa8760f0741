/*
 * Reads the screen's density in dots per inch from the context's display metrics.
 */
package com.elnoren.email.utils;

import android.content.Context;

public class DisplayUtils {

    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
