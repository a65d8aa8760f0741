package com.gartetor.common;

import com.google.gson.Gson;

/**
 * The app's one Gson instance.
 */
public class JsonHelper {
    private static final Gson gson = new Gson();

    public static Gson getInstance() {
        return gson;
    }
}
