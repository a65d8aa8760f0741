/*
 * Singleton that keeps the recipient list as one JSON string in the private "recipients"
 * SharedPreferences file. syncRecipients pulls a fresh JSONArray from the pluggable
 * RecipientSource and stores its text; getCachedRecipients reads it back and clearRecipients wipes
 * the file.
 */
package com.elnoren.email.helper;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;

/**
 * 收信人列表管理器
 */
public class RecipientManager {

    private static final String PREFS_NAME = "recipients";
    private static final String PREFS_KEY = "recipients_key";

    private RecipientSource source;

    private RecipientManager() {
    }

    private static class Holder {
        private static RecipientManager instance = new RecipientManager();
    }

    public static RecipientManager getInstance() {
        return Holder.instance;
    }

    /**
     * 更新收信人列表
     */
    public JSONArray syncRecipients(Context context) {
        JSONArray recipientArray = null;
        // With no source set, nothing is fetched or saved and null is returned.
        if (source != null) {
            recipientArray = source.fetchRecipients(context);
            // The source must return a non-null array here, or toString throws.
            saveRecipients(context, recipientArray.toString());
        }

        return recipientArray;
    }

    /**
     * 保存收信人
     */
    public void saveRecipients(Context context, String json) {
        // Null or empty text is ignored, so it never overwrites a stored list.
        if (TextUtils.isEmpty(json)) return;
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(PREFS_KEY, json).commit();
    }

    /**
     * 获取缓存的收信人列表
     */
    public String getCachedRecipients(Context context) {
        // An unsaved or cleared list reads back as an empty string.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PREFS_KEY, "");
    }

    /**
     * 清空收信人列表人
     */
    public void clearRecipients(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * 收信人列表来源
     */
    public void setSource(RecipientSource source) {
        this.source = source;
    }
}
