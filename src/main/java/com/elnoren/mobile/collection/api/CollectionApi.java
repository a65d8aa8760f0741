/*
 * Issues the three collection requests: adding an entry, cancelling one by id, and loading the
 * entries of one type. Each method builds its URL through ApiUrls and wraps the caller's callback
 * in a package callback. AddCallback and QueryCallback toast the server's message, while
 * LoadCallback only forwards the result. Every task runs on one shared single-thread executor, so
 * requests from all callers run one after another in the order they were submitted.
 */
package com.elnoren.mobile.collection.api;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.collection.bean.CollectionInfo;
import com.elnoren.mobile.common.BaseManager;
import com.gartetor.task.DataTask;
import com.gartetor.task.TDataTask;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CollectionApi extends BaseManager {

    /**
     * Created on the first getInstance call and then reused, because the field is static.
     */
    private static CollectionApi instance;
    private static final Executor executor = Executors.newSingleThreadExecutor();

    protected CollectionApi(Context context) {
        super(context);
    }

    public static CollectionApi getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's context, so the cached
            // instance holds no reference to an Activity.
            instance = new CollectionApi(context.getApplicationContext());
        }
        return instance;
    }

    public void addCollection(CollectionInfo info, TaskCallback callback) {
        // Type and source id travel in the URL. The other fields are sent as parameters only when
        // they are non-empty, so an entry that has just a title sends one parameter.
        String url = ApiUrls.getAddCollectionUrl(context, info.getType(), info.getSourceId());
        List<NameValuePair> params = new ArrayList<>();
        if (!TextUtils.isEmpty(info.getLogo())) {
            params.add(new BasicNameValuePair("logo", info.getLogo()));
        }
        if (!TextUtils.isEmpty(info.getTitle())) {
            params.add(new BasicNameValuePair("title", info.getTitle()));
        }
        if (!TextUtils.isEmpty(info.getContent())) {
            params.add(new BasicNameValuePair("content", info.getContent()));
        }
        if (!TextUtils.isEmpty(info.getDescription())) {
            params.add(new BasicNameValuePair("description", info.getDescription()));
        }
        if (!TextUtils.isEmpty(info.getExtend())) {
            params.add(new BasicNameValuePair("extend", info.getExtend()));
        }
        TDataTask<CollectionInfo> task = new TDataTask<>(context, url, params, CollectionInfo.class, new AddCallback(this, callback));
        task.executeOnExecutor(executor);
    }

    public void cancelCollection(String id, TaskCallback callback) {
        String url = ApiUrls.getCancelCollectionUrl(context, id);
        // The cancel result goes through QueryCallback, so the user sees the server's message
        // before the caller's callback runs.
        TDataTask<String> task = new TDataTask<>(context, url, String.class, new QueryCallback(this, callback));
        task.executeOnExecutor(executor);
    }

    public void loadCollections(int type, String extend, TaskCallback callback) {
        String url = ApiUrls.getLoadCollectionUrl(context, type, extend);
        // LoadCallback shows no message, so any error display is left to the caller's callback.
        DataTask<CollectionInfo> task = new DataTask<>(context, url, CollectionInfo.class, new LoadCallback(this, callback));
        task.executeOnExecutor(executor);
    }
}
