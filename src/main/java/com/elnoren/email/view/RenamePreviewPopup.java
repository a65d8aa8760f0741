/*
 * Builds a full-width popup for one attachment. Its rename, preview and delete buttons share a
 * single click listener, which tells them apart by view id (btn_rename, btn_preview, btn_del). The
 * listener reads the typed name through getName and must dismiss the popup itself.
 */
package com.elnoren.email.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.elnoren.email.R;

/**
 * Bottom popup for one attachment: rename (to the name typed in its field), preview and delete.
 * Every button goes to the given listener.
 */
public class RenamePreviewPopup extends PopupWindow {

    private final EditText nameEdit;

    public RenamePreviewPopup(Context context, View.OnClickListener listener, String renameText, String previewText) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_rename_preview, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        nameEdit = view.findViewById(R.id.et_rename);
        Button rename = view.findViewById(R.id.btn_rename);
        Button preview = view.findViewById(R.id.btn_preview);
        rename.setText(renameText);
        preview.setText(previewText);
        rename.setOnClickListener(listener);
        preview.setOnClickListener(listener);
        view.findViewById(R.id.btn_del).setOnClickListener(listener);
        // Transparent background (color 0), so the layout's own shape shows.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public String getName() {
        // Leading and trailing spaces are dropped, so a field holding only spaces gives an empty
        // string.
        return nameEdit.getText().toString().trim();
    }
}
