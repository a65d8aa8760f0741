/*
 * Runs start-up once per process. It initialises AppContext first, then gives one
 * StudyRecipientSource to both RecipientManager and AutoLoginHelper, and starts an auto-login with
 * the stored account value. The source keeps the account in the "study_account" preferences under
 * "account", falling back to the ApiUrls user id. Recipients for that account are fetched through
 * AccountApi.
 */
package com.elnoren.mobile;

import android.app.Application;
import android.content.Context;

import com.elnoren.email.dao.AccountApi;
import com.elnoren.email.helper.AutoLoginHelper;
import com.elnoren.email.helper.RecipientManager;
import com.elnoren.email.helper.RecipientSource;
import com.elnoren.email.utils.AppContext;

import org.json.JSONArray;

/**
 * The application: runs the app's own start-up code.
 */
public class MobileApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialised before the helpers below are used.
        AppContext.init(this);
        RecipientSource source = new StudyRecipientSource();
        RecipientManager.getInstance().setSource(source);
        AutoLoginHelper.getInstance().setSource(source);
        AutoLoginHelper.getInstance().tryAutoLogin(this, source.loadRecipients(this));
    }

    /**
     * The mail recipients of the signed-in study account (stored, or the user of ApiUrls), from
     * the API.
     */
    static class StudyRecipientSource implements RecipientSource {

        /**
         * Preferences file that stores the account value read by loadRecipients.
         */
        private static final String PREFS_NAME = "study_account";

        @Override
        public JSONArray fetchRecipients(Context context) {
            JSONArray recipients = new AccountApi(context).getRecipients(loadRecipients(context));
            // A null response becomes an empty array, so callers of this method never get null.
            return recipients != null ? recipients : new JSONArray();
        }

        @Override
        public void saveRecipients(Context context, String recipients) {
            // commit writes synchronously, so the value is stored before this returns.
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("account", recipients).commit();
        }

        @Override
        public String loadRecipients(Context context) {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .getString("account", ApiUrls.getUserId(context));
        }
    }
}
