package com.elnoren.mobile.group.bean;

/**
 * A user in a topic's reward list.
 */
public class RewardListUserBean {
    private String puid;
    private int uid;

    public String getPuid() {
        return puid;
    }

    public int getUid() {
        return uid;
    }
}
