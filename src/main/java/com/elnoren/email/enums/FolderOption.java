package com.elnoren.email.enums;

/**
 * Operations on a mail folder of the server.
 */
public enum FolderOption {
    CREATE(1), RENAME(2), DELETE(3);

    private final int type;

    FolderOption(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
