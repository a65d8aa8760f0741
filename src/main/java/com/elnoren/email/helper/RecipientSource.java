/*
 * Pluggable recipient source: fetches a JSONArray and saves or loads the list as text.
 */
package com.elnoren.email.helper;

import android.content.Context;

import org.json.JSONArray;

/**
 * 收信人列表获取策略接口
 */
public interface RecipientSource {
    JSONArray fetchRecipients(Context context);

    void saveRecipients(Context context, String recipients);

    String loadRecipients(Context context);
}
