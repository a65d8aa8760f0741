package com.gartetor.util;

/** Same as StringUtils. */
public class StringUtil extends StringUtils {
}
