/*
 * Runs on the fragment's handler after a collect finishes. If the fragment does not yet report the
 * item as collected, it shows a toast, hides the collect spinner and resyncs the collect state.
 */
package com.elnoren.mobile.group.ui;

import android.view.View;

import com.gartetor.util.ToastUtil;

class CollectSuccessRunnable implements Runnable {
    final ResourceDownloadCallback parent;

    CollectSuccessRunnable(ResourceDownloadCallback resourceDownloadCallback) {
        this.parent = resourceDownloadCallback;
    }

    @Override
    public void run() {
        if (!parent.fragment.isCollected()) {
            ToastUtil.showToast(parent.fragment.activity, "已收藏至书房收藏文件夹");
            parent.fragment.collectProgress.setVisibility(View.GONE);
            parent.fragment.syncCollectState();
        }
    }
}
