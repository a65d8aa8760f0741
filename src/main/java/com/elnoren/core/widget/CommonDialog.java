package com.elnoren.core.widget;

import android.content.Context;

/** Same as CustomDialog. */
public class CommonDialog extends CustomDialog {

    public CommonDialog(Context context) {
        super(context);
    }
}
