/*
 * Opens CreateHomeWorkActivity for the page's course and class list, and refreshes the web page
 * when that activity returns RESULT_OK. Input with no courseid or an empty clazzList is ignored.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.notify.ui.CreateHomeWorkActivity;
import com.gartetor.common.JsonHelper;
import com.gartetor.ui.WebClient;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateHomeworkProtocol extends AbstractJsProtocol {
    /**
     * Built from the client name's hash; the arithmetic shift by 17 leaves a value between -16384
     * and 16383.
     */
    private static int REQUEST_CODE = ("CLIENT_CREATE_HOMEWORK".hashCode() >> 17);

    public CreateHomeworkProtocol(Activity a, WebClient w) {
        super(a, w);
        clientName = "CLIENT_CREATE_HOMEWORK";
    }

    @Override
    public void handle(String json) {
        openCreateHomework(json);
    }

    private void openCreateHomework(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String mCourseId = jsonObject.optString("courseid");
            if (TextUtils.isEmpty(mCourseId)) {
                return;
            }
            JSONArray jsonArray = jsonObject.optJSONArray("clazzList");
            if (jsonArray == null || jsonArray.length() == 0)
                return;
            Type type = new ClazzListTypeToken().getType();
            // Gson decodes the clazzList array into ArrayList<Clazz> using the captured type.
            ArrayList<Clazz> mClazzList = JsonHelper.getInstance().fromJson(jsonArray.toString(), type);
            Intent intent = new Intent(activity, CreateHomeWorkActivity.class);
            Bundle args = new Bundle();
            args.putSerializable("clazzList", mClazzList);
            args.putString("courseid", mCourseId);
            // All values travel in one bundle under the "args" extra.
            args.putInt("mFrom", 1);
            intent.putExtra("args", args);
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (JSONException e) {
            // Bad JSON is only logged, and no screen opens.
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only when the host passes its activity results on to this handler, and refreshes
        // only for this request code with RESULT_OK.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            webClient.refresh();
        }
    }
}
