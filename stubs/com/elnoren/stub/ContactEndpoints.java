package com.elnoren.stub;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's contact API: contact info and follow states, computed from in-memory
 * users (addUser) and follows (follow). Each StubServer start begins with none.
 */
public class ContactEndpoints {
    private static final Gson gson = new Gson();
    private static final Map<String, User> users = new ConcurrentHashMap<>();
    /** "followerPuid>followedPuid" */
    private static final Set<String> follows = ConcurrentHashMap.newKeySet();

    static class User {
        String puid;
        String uid;
        String name;
    }

    static void register(StubServer server) {
        users.clear();
        follows.clear();
        // form uid: comma-separated keys, each a puid or a uid
        server.json("/contacts/info", (params, exchange) -> {
            List<User> list = new ArrayList<>();
            for (String key : ids(params.get("uid"))) {
                User user = find(key);
                if (user != null) {
                    list.add(user);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list);
            return reply(data);
        });
        // query uid: the asking user; form puids and/or uids
        server.json("/contacts/follow-state", (params, exchange) -> {
            User me = find(params.get("uid"));
            String myPuid = me != null ? me.puid : params.get("uid");
            List<Map<String, Object>> items = new ArrayList<>();
            List<User> asked = new ArrayList<>();
            for (String puid : ids(params.get("puids"))) {
                asked.add(users.get(puid));
            }
            for (String uid : ids(params.get("uids"))) {
                asked.add(find(uid));
            }
            for (User user : asked) {
                if (user != null) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("puid", user.puid);
                    item.put("uid", user.uid);
                    item.put("followedByMe", follows.contains(myPuid + ">" + user.puid));
                    item.put("followsMe", follows.contains(user.puid + ">" + myPuid));
                    items.add(item);
                }
            }
            return reply(items);
        });
    }

    public static void addUser(String puid, String uid, String name) {
        User user = new User();
        user.puid = puid;
        user.uid = uid;
        user.name = name;
        users.put(puid, user);
    }

    public static void follow(String followerPuid, String followedPuid) {
        follows.add(followerPuid + ">" + followedPuid);
    }

    private static User find(String key) {
        if (key == null) {
            return null;
        }
        for (User user : users.values()) {
            if (key.equals(user.puid) || key.equals(user.uid)) {
                return user;
            }
        }
        return null;
    }

    private static List<String> ids(String joined) {
        List<String> ids = new ArrayList<>();
        if (joined != null) {
            for (String id : joined.split(",")) {
                if (!id.isEmpty()) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    private static String reply(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", 1);
        reply.put("data", data);
        return gson.toJson(reply);
    }
}
