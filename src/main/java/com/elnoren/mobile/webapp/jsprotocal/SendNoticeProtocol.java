/*
 * Opens a notice screen from page JSON. showType 1 opens NoticeListActivity and stops there.
 * Otherwise CreateNoticeActivity opens, with recipients from uids and subjects from subject when
 * present. The create screen starts even if parsing fails partway, carrying the extras added
 * before the failure.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.gartetor.ui.WebClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendNoticeProtocol extends AbstractJsProtocol {

    /**
     * Separate copies of the constructor arguments; release clears only the base fields, so these
     * stay set.
     */
    private Activity hostActivity;
    private WebClient hostClient;

    public SendNoticeProtocol(Activity activity, WebClient wc) {
        super(activity, wc);
        clientName = "CLIENT_OPEN_SEND_NOTICE";
        hostActivity = activity;
        hostClient = wc;
    }

    @Override
    public void handle(String json) {
        // Created before parsing so the launch at the end still has a target when the JSON is bad.
        Intent sendNoticeIntent = new Intent(hostActivity, CreateNoticeActivity.class);
        try {
            JSONObject jsonObject = new JSONObject(json);
            int showType = jsonObject.optInt("showType");
            // A missing showType reads as 0 and takes the create path.
            if (1 == showType) {
                sendNoticeIntent = new Intent(hostActivity, NoticeListActivity.class);
                sendNoticeIntent.putExtra("showType", 1);
                hostActivity.startActivity(sendNoticeIntent);
                return;
            }
            JSONArray uidJsonArray = jsonObject.optJSONArray("uids");
            // Each entry must be a JSON object; a non-object entry yields null and throws, which
            // ends parsing and skips any later extras.
            if (null != uidJsonArray && uidJsonArray.length() > 0) {
                SelPersonInfo selPersonInfo = new SelPersonInfo();
                for (int i = 0; i < uidJsonArray.length(); i++) {
                    JSONObject contactObj = uidJsonArray.optJSONObject(i);
                    ContactPersonInfo contactInfo = new ContactPersonInfo();
                    // Missing uid or name values become empty strings.
                    String uid = contactObj.optString("uid");
                    String name = contactObj.optString("name");
                    contactInfo.setUid(uid);
                    contactInfo.setName(name);
                    selPersonInfo.addItem(contactInfo);
                }
                sendNoticeIntent.putExtra("selPersonInfo", selPersonInfo);
            }
            JSONArray subjectJsonArray = jsonObject.optJSONArray("subject");
            // Subjects reuse ContactPersonInfo, with the subject's id stored as its uid.
            if(null != subjectJsonArray && subjectJsonArray.length() > 0){
                ArrayList<ContactPersonInfo> selSubjectInfos = new ArrayList<>();
                for (int i = 0; i < subjectJsonArray.length(); i++){
                    ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
                    JSONObject object = subjectJsonArray.optJSONObject(i);
                    contactPersonInfo.setUid(object.optString("id"));
                    contactPersonInfo.setName(object.optString("name"));
                    selSubjectInfos.add(contactPersonInfo);
                }
                sendNoticeIntent.putParcelableArrayListExtra("selSubjectItems", selSubjectInfos);
            }

        } catch (Exception e) {
            // Only logs; execution goes on to the launch below.
            e.printStackTrace();
        }
        // Reached on every path except showType 1, so null or bad JSON still opens an empty create
        // screen.
        hostActivity.startActivity(sendNoticeIntent);
    }
}
