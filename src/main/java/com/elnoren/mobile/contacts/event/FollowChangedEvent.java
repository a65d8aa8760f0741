package com.elnoren.mobile.contacts.event;

/**
 * Posted on EventBus when the current user follows or unfollows someone.
 */
public class FollowChangedEvent {
    private String puid;
    private String uid;
    private boolean followed;

    public FollowChangedEvent(String puid, String uid, boolean followed) {
        this.puid = puid;
        this.uid = uid;
        this.followed = followed;
    }

    public String getPuid() {
        return puid;
    }

    public String getUid() {
        return uid;
    }

    public boolean isFollowed() {
        return followed;
    }
}
