/*
 * Lazily creates one chat client per process for the user id that ApiUrls returns on the first
 * call. Later calls ignore their context, so the client stays tied to that first user id.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.ApiUrls;
import com.seldeto.cxim.CXIMClient;

/**
 * Holds the process's chat client, signed in as the current user.
 */
public class ChatClientHolder {
    private static ChatClientHolder instance;
    private final CXIMClient client;

    private ChatClientHolder(Context context) {
        client = new CXIMClient(ApiUrls.getUserId(context));
    }

    public static synchronized ChatClientHolder getInstance(Context context) {
        if (instance == null) {
            instance = new ChatClientHolder(context);
        }
        return instance;
    }

    public CXIMClient getClient() {
        return client;
    }
}
