/*
 * Binds collection entries to list rows and reports taps on each row's cancel control. For each
 * position, getView inflates item_collection and shows the logo only when one exists. It also
 * fills in the title, content, description and formatted insert time, and shows the type label for
 * entries with no text or image. The cancel control's ItemClickListener reads listener at tap
 * time, so a listener set after the rows are drawn still receives the taps.
 */
package com.elnoren.mobile.collection.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.ChatTimeUtil;
import com.elnoren.mobile.collection.bean.CollectionInfo;
import com.gartetor.util.ErrorUtils;

import java.util.List;

public class CollectionAdapter extends ArrayAdapter<CollectionInfo> {

    /**
     * Read by ItemClickListener when a cancel control is tapped; while it is null, those taps do
     * nothing.
     */
    OnCollectionActionListener listener;

    public CollectionAdapter(@NonNull Context context, List<CollectionInfo> objects) {
        // getView inflates its own layout, so it does not use the resource id 0 passed here.
        super(context, 0, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = View.inflate(getContext(), R.layout.item_collection, null);
        com.elnoren.mobile.collection.holder.CollectionViewHolder holder = new com.elnoren.mobile.collection.holder.CollectionViewHolder(view);
        final CollectionInfo info = getItem(position);
        if (!TextUtils.isEmpty(info.getLogo())) {
            // An empty logo hides the image view instead of loading nothing into it.
            holder.getLogoView().setVisibility(View.VISIBLE);
            ErrorUtils.loadImage(getContext(), holder.getLogoView(), info.getLogo(), 0, 0, false, true);
        } else {
            holder.getLogoView().setVisibility(View.GONE);
        }
        holder.getTitleView().setText(info.getTitle());
        holder.getContentView().setText(info.getContent());
        // Items without any text or image show their type label instead
        if (TextUtils.isEmpty(info.getTitle()) && TextUtils.isEmpty(info.getContent()) && TextUtils.isEmpty(info.getLogo())) {
            holder.getTypeLabelView().setVisibility(View.VISIBLE);
            holder.getTypeLabelView().setText(info.getTypeLable());
        } else {
            holder.getTypeLabelView().setVisibility(View.GONE);
        }
        holder.getDescriptionView().setText(info.getDescription());
        holder.getTimeView().setText(ChatTimeUtil.formatTime(info.getInsertTime()));
        holder.getCancelView().setOnClickListener(new ItemClickListener(this, info));
        return view;
    }

    public void setListener(OnCollectionActionListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the list screen, which confirms and then cancels the given entry.
     */
    public interface OnCollectionActionListener {

        void onCollectionAction(CollectionInfo info);
    }

}
