/*
 * Service connection that stores the bound binder in the fragment's cloudService field once the
 * service connects.
 */
package com.elnoren.mobile.group.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elnoren.mobile.resource.ResourceCloudService;

class ResourceServiceConnection implements ServiceConnection {
    final TopicDetailFragment fragment;

    ResourceServiceConnection(TopicDetailFragment topicDetailFragment) {
        this.fragment = topicDetailFragment;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast expects the service to return a CloudBinder; any other IBinder type throws
        // ClassCastException here.
        fragment.cloudService = (ResourceCloudService.CloudBinder) iBinder;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }
}
