package com.elnoren.mobile.group;

/**
 * A member of a group.
 */
public class GroupMember {
    private String puid;
    private String uid;

    public String getPuid() {
        return puid;
    }

    public String getUid() {
        return uid;
    }
}
