package com.elnoren.email.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog with a message, made by DialogUtils.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        setMessage(message);
    }
}
