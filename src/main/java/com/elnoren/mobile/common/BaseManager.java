package com.elnoren.mobile.common;

import android.content.Context;

/**
 * Base of the request managers: holds the context they were made with.
 */
public class BaseManager {
    public final Context context;

    public BaseManager(Context context) {
        this.context = context;
    }
}
