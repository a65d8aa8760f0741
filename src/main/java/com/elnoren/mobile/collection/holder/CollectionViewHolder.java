/*
 * Wraps one inflated collection row and returns its child views. Each getter calls findViewById
 * again on every call instead of caching the result.
 */
package com.elnoren.mobile.collection.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The views of one collection row (item_collection).
 */
public class CollectionViewHolder {
    /**
     * The inflated row that every getter searches.
     */
    private final View view;

    public CollectionViewHolder(View view) {
        this.view = view;
    }

    public ImageView getLogoView() {
        return view.findViewById(R.id.iv_logo);
    }

    public TextView getTitleView() {
        return view.findViewById(R.id.tv_title);
    }

    public TextView getContentView() {
        return view.findViewById(R.id.tv_content);
    }

    public TextView getTypeLabelView() {
        return view.findViewById(R.id.tv_type_label);
    }

    public TextView getDescriptionView() {
        return view.findViewById(R.id.tv_description);
    }

    public TextView getTimeView() {
        return view.findViewById(R.id.tv_time);
    }

    public View getCancelView() {
        // The cancel action is the row's swipe_menu view.
        return view.findViewById(R.id.swipe_menu);
    }
}
