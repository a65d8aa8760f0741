package com.elnoren.email.enums;

/**
 * Kinds of mail operation that failed on the server and were recorded in MailOperation.type.
 */
public enum FailedOptionType {
    READ(1), DELETE(2), MOVE(3), STAR(4);

    private final int type;

    FailedOptionType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
