/*
 * Shows the given attachments, one row each, by file name. A tap on a row calls onAttachmentRename
 * with the row's index. The delete view calls onAttachmentRemoved. The listener decides what
 * happens next, and removeItem does the actual removal.
 */
package com.elnoren.email.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.bean.Attachment;

import java.util.List;

/**
 * The editor's attachments in a row: tapping one opens its popup (rename, preview), its cross
 * removes it.
 */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.Holder> {

    /**
     * showAttachmentInfo is called after each removeItem. The other two methods receive the
     * adapter position of the tapped row.
     */
    public interface OnAttachmentActionListener {
        void showAttachmentInfo();

        void onAttachmentRemoved(int index);

        void onAttachmentRename(int index);
    }

    private final Context context;
    /**
     * The caller's list itself is held, so removeItem changes the caller's list too.
     */
    private final List<Attachment> attachments;
    private OnAttachmentActionListener listener;

    public AttachmentAdapter(Context context, List<Attachment> attachments) {
        this.context = context;
        this.attachments = attachments;
    }

    public void setOnAttachmentActionListener(OnAttachmentActionListener listener) {
        this.listener = listener;
    }

    /**
     * Removes from the shared list and redraws every row, then calls showAttachmentInfo. A
     * listener must be set before this is called.
     */
    public void removeItem(int index) {
        attachments.remove(index);
        notifyDataSetChanged();
        listener.showAttachmentInfo();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_email_attachment, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.nameText.setText(attachments.get(position).getFileName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, not the bound position, so the index
                // stays right after earlier rows were removed.
                listener.onAttachmentRename(holder.getAdapterPosition());
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAttachmentRemoved(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final View deleteView;

        Holder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.attachment_name);
            deleteView = itemView.findViewById(R.id.attachment_delete);
        }
    }
}
