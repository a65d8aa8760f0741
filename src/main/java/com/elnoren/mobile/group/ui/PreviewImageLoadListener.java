/*
 * Shows the fragment's loadingBar when a load starts and hides it on both completion and failure.
 * The field is read at each callback, so loadingBar must already be set before any load begins.
 */
package com.elnoren.mobile.group.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.gartetor.image.loader.ImageLoader;

/**
 * Shows the preview's spinner while the photo loads and hides it when the load ends.
 */
class PreviewImageLoadListener implements ImageLoader.LoadListener {
    final PhotoPreviewFragment fragment;

    PreviewImageLoadListener(PhotoPreviewFragment photoPreviewFragment) {
        this.fragment = photoPreviewFragment;
    }

    @Override
    public void onLoadingStarted(String url, View view) {
        fragment.loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingComplete(String url, View view, Bitmap bitmap) {
        fragment.loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingFailed(String url, View view) {
        fragment.loadingBar.setVisibility(View.GONE);
    }
}
