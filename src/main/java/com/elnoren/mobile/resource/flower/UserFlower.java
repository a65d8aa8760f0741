package com.elnoren.mobile.resource.flower;

/**
 * The flowers a user has been given.
 */
public class UserFlower {
    private int uid;
    private int count;

    public int getUid() {
        return uid;
    }

    public int getCount() {
        return count;
    }
}
