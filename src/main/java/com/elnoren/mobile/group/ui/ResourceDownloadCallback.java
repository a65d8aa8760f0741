/*
 * Collect listener for the fragment. When collecting starts, it disables the collect button and
 * shows the spinner. When it finishes, it posts CollectSuccessRunnable to the fragment's handler.
 */
package com.elnoren.mobile.group.ui;

import android.view.View;

import com.gartetor.loader.Result;

class ResourceDownloadCallback implements com.elnoren.mobile.resource.ResourceHelper.CollectListener {
    final TopicDetailFragment fragment;

    ResourceDownloadCallback(TopicDetailFragment topicDetailFragment) {
        this.fragment = topicDetailFragment;
    }

    @Override
    public void onStart() {
        fragment.collectButton.setEnabled(false);
        fragment.collectProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinish(Result result) {
        // The Result is not examined. Posting moves the UI updates onto the handler's thread.
        fragment.handler.post(new CollectSuccessRunnable(this));
    }
}
