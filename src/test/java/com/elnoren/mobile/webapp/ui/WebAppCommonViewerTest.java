/*
 * Starts WebAppCommonViewer with a WebViewerParams extra under webViewerParams. It checks that the
 * title and URL from those params reach the title view and the WebView, and that the close button
 * finishes the activity.
 */
package com.elnoren.mobile.webapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebAppCommonViewerTest {

    @Test
    public void loadsParamsPageWithTitleAndCloses() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl("file:///android_asset/chapter.html");
        params.setTitle("Optics");
        WebAppCommonViewer viewer = Robolectric.buildActivity(WebAppCommonViewer.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();
        assertEquals("Optics", ((TextView) viewer.findViewById(R.id.tvTitle)).getText().toString());
        // The expected URL is taken back through params.getUrl(), so it follows whatever setUrl
        // stored.
        assertEquals(params.getUrl(), shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl());
        viewer.findViewById(R.id.btnClose).performClick();
        assertTrue(viewer.isFinishing());
    }
}
