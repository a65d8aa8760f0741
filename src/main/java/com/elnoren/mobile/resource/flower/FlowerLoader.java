package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.task.DataTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TDataList;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the flower counts of users and keeps them by user id.
 */
public class FlowerLoader {

    public interface OnLoadListener {
        void onLoaded();
    }

    private final Context context;
    private final OnLoadListener listener;
    private final Map<Integer, UserFlower> flowers = new HashMap<>();

    public FlowerLoader(Context context, OnLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Loads the users' flowers; the listener hears when they have arrived. */
    public void load(Collection<Integer> uids) {
        if (uids.isEmpty()) {
            return;
        }
        new DataTask<>(context, ApiUrls.getUserFlowerUrl(TextUtils.join(",", uids)), UserFlower.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                TDataList<UserFlower> data = (TDataList<UserFlower>) result;
                if (data.getResult() == 1) {
                    for (UserFlower flower : data.getData().getList()) {
                        flowers.put(flower.getUid(), flower);
                    }
                    listener.onLoaded();
                }
            }
        }).execute();
    }

    /** The user's flowers, or null before they are loaded. */
    public UserFlower getUserFlower(int uid) {
        return flowers.get(uid);
    }
}
