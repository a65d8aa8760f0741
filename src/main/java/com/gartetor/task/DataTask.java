package com.gartetor.task;

import android.content.Context;

import com.gartetor.to.TDataList;

/**
 * GETs the URL and parses the reply as a TDataList of the given class.
 */
public class DataTask<T> extends TDataTask<T> {

    public DataTask(Context context, String url, Class<T> clazz, TaskCallback callback) {
        super(context, url, null, TDataList.class, clazz, callback);
    }
}
