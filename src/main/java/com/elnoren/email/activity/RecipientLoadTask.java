/*
 * Loads the recipient suggestions for the editor: readRecipients, reached through doInBackground,
 * parses the cached JSON, and handleResult, reached through onResult, turns it into the activity's
 * Recipient array and builds the adapter. Cached data is written back to the cache; with nothing
 * cached, the bundled list from LocalRecipientLoader is used instead.
 */
package com.elnoren.email.activity;

import android.text.TextUtils;
import android.util.Log;

import com.elnoren.email.bean.Recipient;
import com.elnoren.email.helper.RecipientManager;
import com.elnoren.email.utils.AbstractLoadTask;
import com.elnoren.email.utils.LocalRecipientLoader;
import com.elnoren.email.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RecipientLoadTask extends AbstractLoadTask {

    final EditEmailActivity activity;

    RecipientLoadTask(EditEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        handleResult((JSONArray) result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return readRecipients((Void[]) params);
    }

    public void handleResult(JSONArray result) {
        if (result != null && result.length() > 0) {
            LogUtils.log("EditEmailActivity.class", "Study Email Data:" + result.toString());
            // The array is sized to the JSON length, so any entry without a name key, or one that
            // fails to parse, stays null in it.
            activity.recipients = new Recipient[result.length()];
            for (int i = 0; i < result.length(); i++) {
                try {
                    JSONObject json = result.getJSONObject(i);
                    Recipient recipient = new Recipient();
                    if (json.has("name")) {
                        recipient.setName(json.getString("name"));
                        // Entries with a name must also carry simplepinyin, email and fullpinyin,
                        // or getString throws and the slot stays null.
                        recipient.setSimplepinyin(json.getString("simplepinyin"));
                        recipient.setEmail(json.getString("email"));
                        recipient.setFullpinyin(json.getString("fullpinyin"));
                        activity.recipients[i] = recipient;
                    }
                } catch (JSONException e) {
                    LogUtils.log("EditEmailActivity.class", Log.getStackTraceString(e));
                }
            }
            // The raw JSON is stored even if some entries were skipped.
            RecipientManager.getInstance().saveRecipients(activity, result.toString());
            activity.initRecipientAdapter();
        } else {
            // No cached data: fall back to the bundled recipient list
            LogUtils.log("EditEmailActivity.class", "Local User.txt");
            JSONArray json = LocalRecipientLoader.load(activity);
            activity.recipients = new Recipient[json.length()];
            for (int i = 0; i < json.length(); i++) {
                try {
                    JSONObject j = json.getJSONObject(i);
                    // Bundled entries need all four keys; a missing one leaves a null slot.
                    Recipient recipient = new Recipient(j.getString("name"), j.getString("email"), j.getString("fullpinyin"), j.getString("simplepinyin"));
                    activity.recipients[i] = recipient;
                } catch (JSONException e) {
                    LogUtils.log("EditEmailActivity.class", Log.getStackTraceString(e));
                }
            }
            activity.initRecipientAdapter();
        }
    }

    protected JSONArray readRecipients(Void... params) {
        // A cancelled task skips the read and returns null, as does empty or unparsable cache
        // data, and null sends handleResult to the bundled list. A cached "[]" parses to length 0
        // and takes the same path.
        if (!isCancelled()) {
            String data = RecipientManager.getInstance().getCachedRecipients(activity);
            try {
                if (!TextUtils.isEmpty(data)) {
                    return new JSONArray(data);
                }
            } catch (Exception e) {
                LogUtils.log("EditEmailActivity.class", Log.getStackTraceString(e));
            }
        }
        return null;
    }
}
