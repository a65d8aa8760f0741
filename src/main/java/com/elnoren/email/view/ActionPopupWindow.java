/*
 * Builds a full-width bottom sheet from popup_action. Its two labelled rows send clicks to one
 * shared listener, and the cancel row dismisses the sheet without calling that listener. The
 * listener tells the two rows apart by view id (btn_yes or btn_no) and must close the popup
 * itself, since nothing here dismisses it after those clicks.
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

/**
 * Bottom sheet with two actions (btn_yes, btn_no) handled by the given listener, and a cancel
 * row that only closes it.
 */
public class ActionPopupWindow extends PopupWindow {

    public ActionPopupWindow(Context context, View.OnClickListener listener, String yesText, String noText) {
        // Passing true makes the popup focusable, so it takes key input such as back.
        super(LayoutInflater.from(context).inflate(R.layout.popup_action, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        TextView yes = (TextView) view.findViewById(R.id.btn_yes);
        TextView no = (TextView) view.findViewById(R.id.btn_no);
        yes.setText(yesText);
        no.setText(noText);
        yes.setOnClickListener(listener);
        no.setOnClickListener(listener);
        view.findViewById(R.id.btn_action_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Color 0 is fully transparent, so the layout's own shape shows through.
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
