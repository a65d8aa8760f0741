/*
 * Finishes the given SegmentControlActivity when its viewer fragment reports a close.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

class SegmentViewerCallback implements WebAppViewerFragment.ViewerCallback {
    final SegmentControlActivity outer;

    SegmentViewerCallback(SegmentControlActivity outer) {
        this.outer = outer;
    }

    @Override
    public void onClose() {
        outer.finish();
    }
}
