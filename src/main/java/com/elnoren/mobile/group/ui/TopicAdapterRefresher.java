/*
 * Flower loader listener that calls notifyDataSetChanged on the fragment's adapter when loading
 * completes, so the rows are redrawn.
 */
package com.elnoren.mobile.group.ui;

class TopicAdapterRefresher implements com.elnoren.mobile.resource.flower.FlowerLoader.OnLoadListener {
    final TopicDetailFragment fragment;

    TopicAdapterRefresher(TopicDetailFragment topicDetailFragment) {
        this.fragment = topicDetailFragment;
    }

    @Override
    public void onLoaded() {
        fragment.adapter.notifyDataSetChanged();
    }
}
