/*
 * Click handler that builds a Resource from the fragment's groupInfo and topicBody. It passes that
 * Resource to ResourceHelper's collect together with the fragment's downloadSource.
 */
package com.elnoren.mobile.group.ui;

import android.view.View;

import com.android.common.utils.ClickUtils;
import com.elnoren.mobile.resource.Resource;

class ResourceDownloadClickListener implements View.OnClickListener {
    final TopicDetailFragment fragment;

    ResourceDownloadClickListener(TopicDetailFragment topicDetailFragment) {
        this.fragment = topicDetailFragment;
    }

    @Override
    public void onClick(View view) {
        // isFastClick drops rapid repeat taps, so a double tap does not start two collects.
        if (!ClickUtils.isFastClick()) {
            Resource resource = fragment.buildResource(fragment.groupInfo, fragment.topicBody);
            com.elnoren.mobile.resource.ResourceHelper.getInstance().collect(this.fragment.getActivity(), resource, this.fragment.downloadSource);
        }
    }
}
