package com.elnoren.email.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elnoren.email.bean.AccountBind;
import com.elnoren.email.bean.User;
import com.elnoren.email.enums.Account;
import com.elnoren.email.utils.LogUtils;
import com.elnoren.mobile.ApiUrls;
import com.gartetor.util.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The mail accounts bound to a study account, and the study account's recipients from the API.
 */
public class AccountApi {

    private final SQLiteDatabase db;

    public AccountApi(Context context) {
        db = MailDbHelper.open(context);
    }

    public List<User> getAccounts(String studyUid) {
        List<User> users = new ArrayList<User>();
        Cursor c = db.query("account_bind", new String[]{"login_name"}, "study_uid=?", new String[]{studyUid},
                null, null, "id");
        while (c.moveToNext()) {
            users.add(new User(c.getString(0)));
        }
        c.close();
        return users;
    }

    /**
     * The login name of the study account's current mail account; null when none is bound.
     */
    public String getLoginName(String studyUid) {
        Cursor c = db.query("account_bind", new String[]{"login_name"}, "study_uid=? AND current=?",
                new String[]{studyUid, String.valueOf(Account.CURRENT.getDefaultValue())}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Stores the binding; a current one makes the study account's other bindings not current.
     */
    public void save(AccountBind bind) {
        if (bind.getCurrent() == Account.CURRENT.getDefaultValue()) {
            ContentValues other = new ContentValues();
            other.put("current", Account.OTHER.getDefaultValue());
            db.update("account_bind", other, "study_uid=?", new String[]{bind.getStudyUid()});
        }
        db.delete("account_bind", "study_uid=? AND login_name=?", new String[]{bind.getStudyUid(), bind.getLoginName()});
        ContentValues values = new ContentValues();
        values.put("uid", bind.getUid());
        values.put("study_uid", bind.getStudyUid());
        values.put("login_name", bind.getLoginName());
        values.put("current", bind.getCurrent());
        db.insert("account_bind", null, values);
    }

    /**
     * Removes the binding and the account's stored settings; returns 1 when a binding was
     * removed, 0 when there was none.
     */
    public int removeAccount(String studyUid, String loginName) {
        int rows = db.delete("account_bind", "study_uid=? AND login_name=?", new String[]{studyUid, loginName});
        db.delete("account", "login_name=?", new String[]{loginName});
        return rows > 0 ? 1 : 0;
    }

    public void delete(String studyUid, String loginName) {
        removeAccount(studyUid, loginName);
    }

    /**
     * The study account's recipients (name, email, fullpinyin, simplepinyin); null when the
     * request fails.
     */
    public JSONArray getRecipients(String studyUid) {
        try {
            return new JSONObject(HttpUtils.get(ApiUrls.getEmailRecipientsUrl(studyUid))).getJSONArray("data");
        } catch (Exception e) {
            LogUtils.log("AccountApi", Log.getStackTraceString(e));
            return null;
        }
    }
}
