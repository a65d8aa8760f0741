package com.elnoren.email.enums;

/**
 * Row view types of the mail list; the swipe menu offers "mark unread" on a READ row and "mark
 * read" on an UNREAD row.
 */
public enum SwipeMenuType {
    READ(0), UNREAD(1);

    private final int type;

    SwipeMenuType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
