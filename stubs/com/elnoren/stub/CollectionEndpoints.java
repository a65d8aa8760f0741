package com.elnoren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's collection API: each user's (uid's) collections in one in-memory list,
 * newest first, and the notes the server learns from collected notes (type 2, extend's att_note).
 * A failure is a thrown message, which StubServer answers as {"result":0,"errorMsg":...}.
 */
class CollectionEndpoints {

    static void register(StubServer server) {
        List<JsonObject> store = new ArrayList<>();
        Map<String, JsonElement> notes = new HashMap<>();
        int[] nextId = {1};
        // query uid, type, sourceId; form logo, title, content, description, extend: the added item
        server.json("/collection/add", (params, exchange) -> {
            JsonObject item = new JsonObject();
            synchronized (store) {
                item.addProperty("id", String.valueOf(nextId[0]++));
                item.addProperty("puid", uid(params));
                item.addProperty("type", Integer.parseInt(params.get("type")));
                item.addProperty("sourceId", params.get("sourceId"));
                for (String key : new String[]{"logo", "title", "content", "description", "extend"}) {
                    item.addProperty(key, params.get(key));
                }
                item.addProperty("insertTime", System.currentTimeMillis());
                item.addProperty("collected", 1);
                store.add(0, item);
                if ("2".equals(params.get("type")) && params.get("extend") != null) {
                    JsonObject note = JsonParser.parseString(params.get("extend")).getAsJsonObject().getAsJsonObject("att_note");
                    notes.put(note.get("cid").getAsString(), note);
                }
            }
            return reply("Collected", item);
        });
        // query uid, id: removes that collection of the user
        server.json("/collection/cancel", (params, exchange) -> {
            String uid = uid(params);
            synchronized (store) {
                if (!store.removeIf(item -> item.get("puid").getAsString().equals(uid)
                        && item.get("id").getAsString().equals(params.get("id")))) {
                    throw new IllegalArgumentException("No such collection");
                }
            }
            return reply("Uncollected", null);
        });
        // query uid, type (0: all), page (from 1), pageSize, keyword (in title, content or description)
        server.json("/collection/list", (params, exchange) -> {
            String keyword = params.getOrDefault("keyword", "");
            int page = Integer.parseInt(params.get("page"));
            int size = Integer.parseInt(params.get("pageSize"));
            JsonArray list = new JsonArray();
            int skip = (page - 1) * size;
            for (JsonObject item : mine(store, params)) {
                if ((text(item, "title") + "\n" + text(item, "content") + "\n" + text(item, "description")).contains(keyword)
                        && skip-- <= 0 && list.size() < size) {
                    list.add(item);
                }
            }
            return list(list);
        });
        // query uid, type, extend (the source id): that item, or the source with collected 0
        server.json("/collection/load", (params, exchange) -> {
            JsonArray list = new JsonArray();
            for (JsonObject item : mine(store, params)) {
                if (item.get("sourceId").getAsString().equals(params.get("extend")) && list.size() == 0) {
                    list.add(item);
                }
            }
            if (list.size() == 0) {
                JsonObject item = new JsonObject();
                item.addProperty("type", Integer.parseInt(params.get("type")));
                item.addProperty("sourceId", params.get("extend"));
                item.addProperty("collected", 0);
                list.add(item);
            }
            return list(list);
        });
        // query id: the note with that cid
        server.json("/note/get", (params, exchange) -> {
            synchronized (store) {
                if (!notes.containsKey(params.get("id"))) {
                    throw new IllegalArgumentException("No such note");
                }
                return reply(null, notes.get(params.get("id")));
            }
        });
    }

    private static String uid(Map<String, String> params) {
        if (params.get("uid") == null || params.get("uid").isEmpty()) {
            throw new IllegalArgumentException("Please sign in first");
        }
        return params.get("uid");
    }

    /** The user's items of the type in params (0: every type), newest first. */
    private static List<JsonObject> mine(List<JsonObject> store, Map<String, String> params) {
        String uid = uid(params);
        int type = Integer.parseInt(params.get("type"));
        List<JsonObject> items = new ArrayList<>();
        synchronized (store) {
            for (JsonObject item : store) {
                if (item.get("puid").getAsString().equals(uid) && (type == 0 || item.get("type").getAsInt() == type)) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    private static String text(JsonObject item, String key) {
        return item.has(key) && !item.get(key).isJsonNull() ? item.get(key).getAsString() : "";
    }

    private static String reply(String msg, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 1);
        reply.addProperty("msg", msg);
        reply.add("data", data);
        return reply.toString();
    }

    private static String list(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("list", list);
        return reply(null, data);
    }
}
