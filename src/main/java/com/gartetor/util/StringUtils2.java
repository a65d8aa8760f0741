package com.gartetor.util;

/** Same as StringUtils. */
public class StringUtils2 extends StringUtils {
}
