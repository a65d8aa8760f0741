/*
 * Each time the list comes to rest, this listener does two things. It shows or hides
 * scrollTopButton according to the first visible row and the fragment's scrollThreshold. It also
 * asks the paging loader for more rows once the last row is in view.
 */
package com.elnoren.mobile.group.ui;

import android.view.View;
import android.widget.AbsListView;

class TopicListScrollListener implements AbsListView.OnScrollListener {
    final TopicDetailFragment fragment;

    TopicListScrollListener(TopicDetailFragment topicDetailFragment) {
        this.fragment = topicDetailFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Only an idle list acts, so nothing happens during a fling.
        if (scrollState == SCROLL_STATE_IDLE) {
            int firstVisiblePosition = this.fragment.listView.getFirstVisiblePosition();
            // A threshold of -1 or less, or a list at row 0, hides the button. With a threshold of
            // 5, first row 4 hides it and first row 5 shows it.
            if (this.fragment.scrollThreshold <= -1 || firstVisiblePosition <= 0) {
                this.fragment.scrollTopButton.setVisibility(View.GONE);
            } else if (firstVisiblePosition >= this.fragment.scrollThreshold) {
                this.fragment.scrollTopButton.setVisibility(View.VISIBLE);
            } else {
                this.fragment.scrollTopButton.setVisibility(View.GONE);
            }
            // More rows are requested only when the last row is visible, the loader's state is 0
            // and hasMore is true.
            if (absListView.getLastVisiblePosition() == absListView.getCount() - 1 && this.fragment.pagingLoader.getState() == 0 && this.fragment.pagingLoader.hasMore()) {
                this.fragment.pagingLoader.loadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
