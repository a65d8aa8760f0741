/*
 * Each bind returns a new CloudBinder. Every binder feeds the same single-thread executor of this
 * service, so saves from all bound screens run one at a time in queue order. A save posts
 * cataName, key and content. Its listener's onFinish runs on that worker thread, not the main
 * thread.
 */
package com.elnoren.mobile.resource;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.util.HttpUtils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Saves resources to the user's cloud, one at a time, for the screens bound to it.
 */
public class ResourceCloudService extends Service {
    /**
     * One thread means a second save waits until the first POST returns.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public class CloudBinder extends Binder {

        /** Saves in the background; the listener hears the end on that thread. */
        public void save(final Resource resource, final ResourceHelper.LoadListener listener) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpUtils.post(ApiUrls.getCloudSaveUrl(ResourceCloudService.this), ApiUrls.buildParams(
                                new String[]{"cataName", "key", "content"},
                                new Object[]{resource.getCataName(), resource.getKey(), resource.getContent()}));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Reached after success and after an IOException alike, so the listener cannot
                    // tell them apart. Any other exception skips it.
                    listener.onFinish();
                }
            });
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new CloudBinder();
    }

    @Override
    public void onDestroy() {
        // shutdown lets saves already queued finish, but any save submitted after this is
        // rejected.
        executor.shutdown();
        super.onDestroy();
    }
}
