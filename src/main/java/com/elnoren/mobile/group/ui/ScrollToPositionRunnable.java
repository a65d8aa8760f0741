/*
 * Scrolls the fragment's list to an adapter-relative position, skipping past header views and the
 * adapter's top items.
 */
package com.elnoren.mobile.group.ui;

class ScrollToPositionRunnable implements Runnable {
    final TopicDetailFragment.ListScrollHolder owner;
    final int position;

    ScrollToPositionRunnable(TopicDetailFragment.ListScrollHolder listScrollHolder, int position) {
        this.owner = listScrollHolder;
        this.position = position;
    }

    @Override
    public void run() {
        // Both offsets are added to the position. For example, position 3 with 1 header view and 2
        // top items selects list row 6.
        this.owner.fragment.listView.setSelection((this.position + this.owner.fragment.listView.getHeaderViewsCount()) + this.owner.fragment.adapter.getTopItemCount());
    }
}
