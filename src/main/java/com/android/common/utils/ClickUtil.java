package com.android.common.utils;

/** Same as ClickUtils. */
public class ClickUtil extends ClickUtils {
}
