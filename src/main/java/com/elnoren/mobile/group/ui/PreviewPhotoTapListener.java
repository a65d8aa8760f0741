package com.elnoren.mobile.group.ui;

import android.view.View;

import com.elnoren.mobile.group.widget.PhotoView;

/**
 * A tap on the photo itself goes to the preview's PhotoListener.
 */
class PreviewPhotoTapListener implements PhotoView.OnPhotoTapListener {
    final PhotoPreviewFragment fragment;

    PreviewPhotoTapListener(PhotoPreviewFragment photoPreviewFragment) {
        this.fragment = photoPreviewFragment;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        if (fragment.listener != null) {
            fragment.listener.onPhotoTap();
        }
    }
}
