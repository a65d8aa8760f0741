package com.elnoren.mobile.common;

/**
 * Intent extra keys and values shared between screens.
 */
public class IntentKeys {
    /** Tells the opened screen which screen opened it. */
    public static final String KEY_FROM = "from";
    public static final int FROM_COLLECTION = 1;
}
