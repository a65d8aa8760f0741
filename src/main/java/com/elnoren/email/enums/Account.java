/*
 * Maps each account state to the integer stored for it: 1 for the current account, 0 for any
 * other.
 */
package com.elnoren.email.enums;

/**
 * Values of AccountBind.current.
 */
public enum Account {
    CURRENT(1), OTHER(0);

    private final int defaultValue;

    Account(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getDefaultValue() {
        return defaultValue;
    }
}
