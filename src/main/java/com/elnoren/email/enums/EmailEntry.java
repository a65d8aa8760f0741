package com.elnoren.email.enums;

/**
 * The boxes the home screen can show; getEntry is the value kept in currentBox.
 */
public enum EmailEntry {
    INBOX(0), NOREADBOX(1), DRAFTBOX(2), SENTBOX(3), DELETEBOX(4), JUNKBOX(5), STARBOX(6), MINEFOLDER(7);

    private final int entry;

    EmailEntry(int entry) {
        this.entry = entry;
    }

    public int getEntry() {
        return entry;
    }
}
