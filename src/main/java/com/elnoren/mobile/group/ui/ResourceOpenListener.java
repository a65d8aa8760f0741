/*
 * Click handler that sends the Resource captured at construction to ResourceHelper's
 * collectToCloud. cloudService and openSource are read from the fragment at click time, so they
 * hold whatever the fragment has then.
 */
package com.elnoren.mobile.group.ui;

import android.view.View;

import com.elnoren.mobile.resource.Resource;

class ResourceOpenListener implements View.OnClickListener {
    final TopicDetailFragment fragment;
    final Resource resource;

    ResourceOpenListener(TopicDetailFragment topicDetailFragment, Resource resource) {
        this.fragment = topicDetailFragment;
        this.resource = resource;
    }

    @Override
    public void onClick(View view) {
        com.elnoren.mobile.resource.ResourceHelper.getInstance().collectToCloud(this.fragment.getActivity(), fragment.cloudService, this.resource, fragment.openSource);
    }
}
