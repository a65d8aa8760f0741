package com.elnoren.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's mail recipient API: each study account's recipients, in memory.
 * /email/recipients/add?studyUid&name&email&fullpinyin&simplepinyin adds one;
 * /email/recipients?studyUid lists them in "data".
 */
class EmailEndpoints {

    private static final Map<String, List<JSONObject>> RECIPIENTS = new HashMap<>();

    static void register(StubServer server) {
        server.json("/email/recipients/add", (params, exchange) -> {
            JSONObject recipient = new JSONObject();
            try {
                for (String key : new String[]{"name", "email", "fullpinyin", "simplepinyin"}) {
                    recipient.put(key, params.get(key));
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            synchronized (RECIPIENTS) {
                RECIPIENTS.computeIfAbsent(params.get("studyUid"), k -> new ArrayList<>()).add(recipient);
            }
            return "{\"result\":1}";
        });
        server.json("/email/recipients", (params, exchange) -> {
            synchronized (RECIPIENTS) {
                JSONArray data = new JSONArray(RECIPIENTS.getOrDefault(params.get("studyUid"), new ArrayList<>()));
                return "{\"result\":1,\"data\":" + data + "}";
            }
        });
    }
}
