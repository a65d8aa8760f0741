/*
 * Dialog button handler that dismisses the dialog, whichever button was pressed.
 */
package com.elnoren.mobile.live;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final LiveController controller;

    DismissDialogListener(LiveController liveController) {
        controller = liveController;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
    }
}
