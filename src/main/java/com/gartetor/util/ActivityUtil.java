package com.gartetor.util;

import android.app.Activity;

public class ActivityUtil {

    /** True when the activity is gone, finishing or destroyed, so no UI may be touched. */
    public static boolean isFinishing(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
