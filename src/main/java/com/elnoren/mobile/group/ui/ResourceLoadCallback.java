/*
 * Load listener that ignores the start event. On finish, it posts a ResourceLoadRunnable to the
 * fragment's handler, where the collect state is rechecked.
 */
package com.elnoren.mobile.group.ui;

class ResourceLoadCallback implements com.elnoren.mobile.resource.ResourceHelper.LoadListener {
    final TopicDetailFragment fragment;

    ResourceLoadCallback(TopicDetailFragment topicDetailFragment) {
        this.fragment = topicDetailFragment;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
        this.fragment.handler.post(new ResourceLoadRunnable(this));
    }
}
