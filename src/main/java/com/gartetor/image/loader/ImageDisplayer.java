package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * Puts a loaded bitmap into its view, fading it in over the given milliseconds.
 */
public class ImageDisplayer {
    private final int durationMillis;

    public ImageDisplayer(int durationMillis) {
        this.durationMillis = durationMillis;
    }

    void display(Bitmap bitmap, ImageView view) {
        view.setImageBitmap(bitmap);
        if (durationMillis > 0) {
            AlphaAnimation fade = new AlphaAnimation(0, 1);
            fade.setDuration(durationMillis);
            view.startAnimation(fade);
        }
    }
}
