/*
 * Builds web viewer parameters from the group's id-based page URL and its name. It then starts
 * WebAppCommonViewer with them under the "webViewerParams" extra. group must be non-null, since
 * both its id and its name are read.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;

/**
 * Opens a group: its page in the common web viewer.
 */
public class GroupNavigator {

    public static void openGroup(Activity activity, Group group) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getGroupPageUrl(group.getId()));
        params.setTitle(group.getName());
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }
}
