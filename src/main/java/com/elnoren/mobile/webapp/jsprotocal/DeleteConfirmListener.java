/*
 * Dialog button listener that starts removing the given item through the owning
 * CollectionJsProtocol once the user confirms.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final CollectionJsProtocol outer;
    final String itemId;

    DeleteConfirmListener(CollectionJsProtocol outer, String itemId) {
        this.outer = outer;
        this.itemId = itemId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Attached only to the positive button, so which is not read.
        outer.removeFromCollection(itemId);
    }
}
