/*
 * Takes the WebViewerParams from the "webViewerParams" extra and adds a WebAppViewerFragment built
 * from them. It acts as that fragment's close callback and forwards activity results to it, so the
 * protocols inside get the answers of the screens they start.
 */
package com.elnoren.mobile.webapp.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.core.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;

/**
 * Shows the page of the "webViewerParams" extra in the viewer fragment.
 */
public class WebAppCommonViewer extends BaseActivity implements WebAppViewerFragment.ViewerCallback {
    private WebAppViewerFragment viewerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_reader_rank);
        // The key matches the one ResourceOpener writes.
        WebViewerParams params = (WebViewerParams) getIntent().getSerializableExtra("webViewerParams");
        viewerFragment = WebAppViewerFragment.newInstance(params);
        // Set before the fragment is added, so the close button already has a callback once the
        // view exists.
        viewerFragment.setViewerCallback(this);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment1, viewerFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super; needs viewerFragment, which onCreate sets.
        viewerFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClose() {
        finish();
    }
}
