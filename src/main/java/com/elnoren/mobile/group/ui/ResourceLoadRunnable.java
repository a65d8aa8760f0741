/*
 * Posted after a resource load finishes. It resyncs the fragment's collect state only while the
 * fragment does not already report the item as collected.
 */
package com.elnoren.mobile.group.ui;

class ResourceLoadRunnable implements Runnable {
    final ResourceLoadCallback parent;

    ResourceLoadRunnable(ResourceLoadCallback resourceLoadCallback) {
        this.parent = resourceLoadCallback;
    }

    @Override
    public void run() {
        if (!parent.fragment.isCollected()) {
            parent.fragment.syncCollectState();
        }
    }
}
