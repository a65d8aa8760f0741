/*
 * Maps DisplayOptions onto one Glide bitmap request per call, with decode format, placeholder,
 * memory skip and disk strategy. Its LoadListener hears the start before the request is made. It
 * hears completion after the displayer has put the bitmap in the view, or hears the failure.
 */
package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Loads images by URL into views; the work is handed on to Glide.
 */
public class ImageLoader {

    /** Told when a load starts and when it ends. */
    public interface LoadListener {
        void onLoadingStarted(String url, View view);

        void onLoadingComplete(String url, View view, Bitmap bitmap);

        void onLoadingFailed(String url, View view);
    }

    /** Download progress; Glide 3 reports none, so it is never called. */
    public interface ProgressListener {
        void onProgressUpdate(String url, View view, int current, int total);
    }

    /**
     * One shared instance; it holds no state, so all calls are independent.
     */
    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * progressListener is accepted but unused. listener must not be null, since it is called
     * before anything else.
     */
    public void displayImage(final String url, final ImageView view, final DisplayOptions options, final LoadListener listener, ProgressListener progressListener) {
        listener.onLoadingStarted(url, view);
        // Uses the application context, so the request follows the app's lifecycle rather than the
        // screen's. With cacheOnDisk on, RESULT keeps only the decoded result on disk.
        Glide.with(view.getContext().getApplicationContext()).load(url).asBitmap()
                .format(options.decodingOptions.inPreferredConfig == Bitmap.Config.RGB_565 ? DecodeFormat.PREFER_RGB_565 : DecodeFormat.PREFER_ARGB_8888)
                .placeholder(options.placeholder)
                .skipMemoryCache(!options.cacheInMemory)
                .diskCacheStrategy(options.cacheOnDisk ? DiskCacheStrategy.RESULT : DiskCacheStrategy.NONE)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        // The bitmap is in the view, with any fade started, before the listener
                        // hears of it.
                        options.displayer.display(bitmap, view);
                        listener.onLoadingComplete(url, view, bitmap);
                    }

                    @Override
                    public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                        // On failure, only the listener is told; the view is left as it was.
                        listener.onLoadingFailed(url, view);
                    }
                });
    }
}
