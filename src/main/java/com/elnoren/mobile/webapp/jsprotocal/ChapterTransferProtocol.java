/*
 * Passes the page's JSON unchanged to ForwardUtils as course data with source type 17, and ignores
 * empty input.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.forward.ForwardUtils;
import com.elnoren.mobile.forward.SourceData;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

public class ChapterTransferProtocol extends AbstractJsProtocol {

    public ChapterTransferProtocol(Activity a, WebClient w) {
        super(a, w);
        // The page must pass this exact name for matchesName to choose this handler.
        clientName = "CLIENT_CHAPTER_TRANSFOR";
    }

    @Override
    public void handle(String json) {
        if (StringUtils.isEmpty(json))
            return;
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(17);
        sourceData.setCourseJson(json);
        ForwardUtils.forward(activity, sourceData);
    }
}
