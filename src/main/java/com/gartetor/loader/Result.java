package com.gartetor.loader;

/**
 * The outcome of a background load: status 1 is success, with its message.
 */
public class Result {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
