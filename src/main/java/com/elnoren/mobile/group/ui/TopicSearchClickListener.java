/*
 * Click handler that opens TopicBodySearchActivity for a result. It passes the fragment's
 * groupInfo, topic and topicBody as parcelables inside one Bundle.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class TopicSearchClickListener implements View.OnClickListener {
    final TopicDetailFragment fragment;

    TopicSearchClickListener(TopicDetailFragment topicDetailFragment) {
        this.fragment = topicDetailFragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.activity, TopicBodySearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", this.fragment.groupInfo);
        bundle.putParcelable("topic", this.fragment.topic);
        bundle.putParcelable("topicBody", this.fragment.topicBody);
        // All three values sit under the single extra "args", so the receiving activity has to
        // read that bundle first.
        intent.putExtra("args", bundle);
        // 65448 is the request code that the result comes back with.
        this.fragment.startActivityForResult(intent, 65448);
    }
}
