/*
 * Passes view taps to the fragment's listener field, which is read at tap time, and drops them
 * while that field is null.
 */
package com.elnoren.mobile.group.ui;

import android.view.View;

import com.elnoren.mobile.group.widget.PhotoView;

/**
 * A tap beside the photo goes to the preview's PhotoListener.
 */
class PreviewViewTapListener implements PhotoView.OnViewTapListener {
    final PhotoPreviewFragment fragment;

    PreviewViewTapListener(PhotoPreviewFragment photoPreviewFragment) {
        this.fragment = photoPreviewFragment;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        if (fragment.listener != null) {
            fragment.listener.onViewTap();
        }
    }
}
