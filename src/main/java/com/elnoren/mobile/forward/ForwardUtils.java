package com.elnoren.mobile.forward;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.group.AttSubject;
import com.elnoren.mobile.group.Attachment;
import com.gartetor.common.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ForwardUtils {

    /** Offers the forwarded course to the apps that take shared text; "sourceData" carries all of it. */
    public static void forward(Activity activity, SourceData sourceData) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, sourceData.getCourseJson());
        intent.putExtra("sourceData", sourceData);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /** An attachment of the source type whose subject is the resource JSON's "content". */
    public static Attachment createAttachment(String json, int sourceType) throws JSONException {
        JSONObject content = new JSONObject(json).getJSONObject("content");
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(sourceType);
        attachment.setAtt_subject(JsonHelper.getInstance().fromJson(content.toString(), AttSubject.class));
        return attachment;
    }
}
