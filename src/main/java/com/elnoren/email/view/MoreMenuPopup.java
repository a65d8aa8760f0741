/*
 * Shows a popup with one row per mail box and a batch-edit row. Each row's view id is tied to its
 * box by position in ROW_IDS and ROW_BOXES. The constructor wires every row to this popup's
 * onClick, colours the row whose box entry equals currentBox, and hides the inbox row when isInbox
 * is true. Clicks then go to the listener given to setOnItemClickListener, which must be set
 * before any row is tapped because onClick uses it without a null check.
 */
package com.elnoren.email.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.enums.EmailEntry;

/**
 * The home screen's folder menu: one row per box and a batch-edit row. The inbox row is left out
 * while the inbox is shown, and the current box is highlighted.
 */
public class MoreMenuPopup extends PopupWindow implements View.OnClickListener {

    public interface IItemClickListener {
        void onEditInfo();

        void onBoxSelected(int box);
    }

    /**
     * Parallel to ROW_BOXES: index i in both arrays describes the same row, so the two must keep
     * the same length and order.
     */
    private static final int[] ROW_IDS = {R.id.menu_inbox, R.id.menu_no_read, R.id.menu_draft, R.id.menu_sent,
            R.id.menu_delete, R.id.menu_junk, R.id.menu_star};
    private static final EmailEntry[] ROW_BOXES = {EmailEntry.INBOX, EmailEntry.NOREADBOX, EmailEntry.DRAFTBOX,
            EmailEntry.SENTBOX, EmailEntry.DELETEBOX, EmailEntry.JUNKBOX, EmailEntry.STARBOX};

    private IItemClickListener listener;

    public MoreMenuPopup(Context context, boolean isInbox, int currentBox) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_more_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        for (int i = 0; i < ROW_IDS.length; i++) {
            TextView row = (TextView) view.findViewById(ROW_IDS[i]);
            row.setOnClickListener(this);
            // Compares the enum's int entry with currentBox. If currentBox equals DRAFTBOX's
            // entry, the third row turns blue.
            if (ROW_BOXES[i].getEntry() == currentBox) {
                row.setTextColor(context.getResources().getColor(R.color.elnorenBlue));
            }
        }
        view.findViewById(R.id.menu_inbox).setVisibility(isInbox ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.menu_batch_edit).setOnClickListener(this);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setOnItemClickListener(IItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Batch edit is not in ROW_IDS, so it is handled before the box lookup.
        if (v.getId() == R.id.menu_batch_edit) {
            listener.onEditInfo();
            return;
        }
        // An id that is neither batch edit nor in ROW_IDS reaches no callback.
        for (int i = 0; i < ROW_IDS.length; i++) {
            if (ROW_IDS[i] == v.getId()) {
                listener.onBoxSelected(ROW_BOXES[i].getEntry());
            }
        }
    }
}
