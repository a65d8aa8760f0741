/*
 * Holds another user's ids and the follow flags in both directions, and folds the two flags into
 * one of four state codes. state is only recomputed by updateUserAttactState, so callers must call
 * it after setFollowedByMe.
 */
package com.elnoren.mobile.group.bean;

/**
 * The follow relation between the current user and one other user.
 */
public class AttactionItem {
    public static final int STATE_NONE = 0;
    public static final int STATE_FOLLOWING = 1;
    public static final int STATE_FOLLOWER = 2;
    public static final int STATE_MUTUAL = 3;

    private String puid;
    private String uid;
    private boolean followedByMe;
    private boolean followsMe;
    private int state;

    public String getPuid() {
        return puid;
    }

    public String getUid() {
        return uid;
    }

    public int getState() {
        return state;
    }

    public void setFollowedByMe(boolean followedByMe) {
        this.followedByMe = followedByMe;
    }

    /**
     * Recomputes state from the two follow flags.
     */
    public void updateUserAttactState() {
        if (followedByMe) {
            // Example: followedByMe true and followsMe false gives STATE_FOLLOWING, 1.
            state = followsMe ? STATE_MUTUAL : STATE_FOLLOWING;
        } else {
            state = followsMe ? STATE_FOLLOWER : STATE_NONE;
        }
    }
}
