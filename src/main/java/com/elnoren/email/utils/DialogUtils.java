/*
 * Builds loading dialogs and remembers the most recent one in a static field.
 */
package com.elnoren.email.utils;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Keeps the last loading dialog it made, so dismiss closes it from anywhere.
 */
public class DialogUtils {

    /**
     * Static, so it holds the activity-bound dialog until dismiss clears it.
     */
    private static LoadingDialog dialog;

    public static LoadingDialog createLoadingDialog(Activity activity, String message) {
        // Replaces the stored reference without closing an earlier dialog that may still be
        // showing.
        dialog = new LoadingDialog(activity, message);
        return dialog;
    }

    public static LoadingDialog show(Activity activity, DialogInterface.OnCancelListener listener, String message) {
        // The cancel listener is attached before show, so a cancel right after showing still
        // reaches it.
        createLoadingDialog(activity, message).setOnCancelListener(listener);
        dialog.show();
        return dialog;
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when nothing was showing, so a second dismiss call does nothing.
        dialog = null;
    }
}
