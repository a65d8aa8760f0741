/*
 * Shows a WebAppViewerFragment for the URL in the "url" extra, with the client toolbar on and a
 * blank title. It passes activity results on to the fragment.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.core.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

public class SegmentControlActivity extends BaseActivity {
    private String url;
    WebAppViewerFragment viewerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_reader_rank);
        // A missing extra leaves url null, and that null is passed on unchanged.
        url = getIntent().getStringExtra("url");
        loadFragment();
    }


    private void loadFragment() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setTitle(" ");
        viewerFragment = WebAppViewerFragment.newInstance(params);
        viewerFragment.setViewerCallback(new SegmentViewerCallback(this));
        // Added to the fragment1 container each time onCreate runs.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment1, viewerFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the fragment without checking the request code.
        viewerFragment.onActivityResult(requestCode, resultCode, data);
    }
}
