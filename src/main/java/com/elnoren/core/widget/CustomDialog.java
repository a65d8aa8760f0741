/*
 * Wraps an AlertDialog.Builder so the setters can be chained and return this. show() builds and
 * displays the dialog and keeps it, so that dismiss() can close it later. Calling show() again
 * builds a new dialog and replaces the stored one, so dismiss() then closes only the latest.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * A message dialog with OK/cancel buttons, set up in a chain and then shown.
 */
public class CustomDialog {
    private final AlertDialog.Builder builder;
    private AlertDialog dialog;

    public CustomDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public CustomDialog setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public CustomDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
        return this;
    }

    public CustomDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        return this;
    }

    public void show() {
        dialog = builder.show();
    }

    public void dismiss() {
        // Before the first show() the field is still null, so dismiss() does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
