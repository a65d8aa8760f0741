/*
 * Parses a resource's content as a JSON object and opens its "appurl" in WebAppCommonViewer. The
 * viewer is titled with the catalogue name, and the params travel as the "webViewerParams" extra.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a resource's app link (the "appurl" of its content) in the web viewer, titled with its
 * catalogue name.
 */
public class ResourceOpener {
    private final Activity activity;

    public ResourceOpener(Activity activity) {
        this.activity = activity;
    }

    public void open(Resource resource) throws JSONException {
        // Content that is not a JSON object, or one without "appurl", throws JSONException to the
        // caller before any screen starts.
        JSONObject content = new JSONObject(resource.getContent());
        WebViewerParams params = new WebViewerParams();
        params.setUrl(content.getString("appurl"));
        params.setTitle(resource.getCataName());
        // optInt gives 0 when the key is absent.
        params.setUseClientTool(content.optInt("useClientTool"));
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }
}
