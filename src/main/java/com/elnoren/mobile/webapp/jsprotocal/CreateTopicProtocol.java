/*
 * Opens CreateTopicActivity from page JSON that holds group info, an optional folder id and a
 * source, all packed into an "args" bundle. Blank input is ignored, and any failure is only
 * logged, so no screen opens.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.gartetor.common.JsonHelper;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import org.json.JSONObject;

public class CreateTopicProtocol extends AbstractJsProtocol {

    /**
     * handle does not read this constant; a missing source becomes 0.
     */
    public static final int DEFAULT_SOURCE = 1;

    public CreateTopicProtocol(Activity a, WebClient w) {
        super(a, w);
        clientName = "CLIENT_OPEN_CREATE_TOPIC";
    }

    @Override
    public void handle(String json) {
        try {
            if (!StringUtils.isBlank(json)) {
                JSONObject jsonObject = new JSONObject(json);
                String folderId = jsonObject.optString("folderId");
                JSONObject groupInfoObj = jsonObject.optJSONObject("groupInfo");
                // A missing source reads as 0.
                int source = jsonObject.optInt("source", 0);
                // groupInfo must be present: a null object throws here, and the catch drops the
                // whole request.
                Group groupInfo = JsonHelper.getInstance().fromJson(groupInfoObj.toString(), Group.class);
                Intent createTopicIntent = new Intent(activity, CreateTopicActivity.class);
                Bundle args = new Bundle();

                // 需要把这些信息带过去
                args.putParcelable("groupInfo", groupInfo);
                if (!StringUtils.isBlank(folderId)) {
                    TopicFolder folder = new TopicFolder();
                    // folderId must parse as an integer; a non-numeric id throws
                    // NumberFormatException, which is also caught, so no screen opens.
                    folder.setId(Integer.valueOf(folderId));
                    args.putParcelable("folder", folder);
                }
                args.putInt("source", source);
                createTopicIntent.putExtra("args", args);
                activity.startActivity(createTopicIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
