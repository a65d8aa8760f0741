/*
 * Decides whether a single tap landed on the drawn image or on the empty area around it. Touches
 * go to a GestureDetector. On a tap, the drawable's bounds are mapped through the image matrix and
 * shifted by the padding. The tap then goes to the photo listener as a fraction of that rectangle,
 * or to the view listener in raw view coordinates.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView that tells a tap on the shown photo from a tap beside it.
 */
public class PhotoView extends ImageView {

    public interface OnPhotoTapListener {
        /** x and y are the tap's place within the photo, from 0 to 1. */
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private final GestureDetector detector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The down event must be claimed, because onTouchEvent returns the detector's
                // result; without it the view gets no later events and onSingleTapUp never fires.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    private void onTap(float x, float y) {
        Drawable drawable = getDrawable();
        RectF rect = null;
        if (drawable != null) {
            // Intrinsic size is in the drawable's own pixels; the image matrix turns it into the
            // rectangle the image covers on screen.
            rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            getImageMatrix().mapRect(rect);
            rect.offset(getPaddingLeft(), getPaddingTop());
        }
        if (rect != null && rect.contains(x, y)) {
            if (photoTapListener != null) {
                // Example: a rect from 100 to 300 across and a tap at x 150 gives (150 - 100) /
                // 200 = 0.25.
                photoTapListener.onPhotoTap(this, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
            }
        } else if (viewTapListener != null) {
            // Also reached when there is no drawable, so every tap then counts as a view tap.
            viewTapListener.onViewTap(this, x, y);
        }
    }
}
