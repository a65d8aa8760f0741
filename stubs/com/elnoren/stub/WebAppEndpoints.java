package com.elnoren.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's topic-posting and notice API: topics posted to a group (kept by
 * GroupEndpoints) and notices sent to people, kept in memory. Each StubServer start begins with none.
 */
public class WebAppEndpoints {
    private static final List<Map<String, Object>> notices = new ArrayList<>();

    static void register(StubServer server) {
        notices.clear();
        // form groupId, folderId, source, title, content
        server.json("/topic/create", (params, exchange) -> {
            if (GroupEndpoints.isBlank(params.get("title")) && GroupEndpoints.isBlank(params.get("content"))) {
                return GroupEndpoints.error("The topic is empty");
            }
            // posted into the group's topics, so the topic detail opens it
            Map<String, Object> topic = new LinkedHashMap<>();
            topic.put("id", GroupEndpoints.addTopic(Integer.parseInt(params.get("groupId")),
                    params.get("title"), params.get("content"), null));
            topic.put("title", params.get("title"));
            topic.put("content", params.get("content"));
            topic.put("groupId", params.get("groupId"));
            topic.put("folderId", params.get("folderId"));
            return GroupEndpoints.reply("Posted", topic);
        });
        // query uid: the sender; form toUids, subjects (comma-separated), title, content
        server.json("/notice/send", (params, exchange) -> {
            if (GroupEndpoints.isBlank(params.get("toUids")) && GroupEndpoints.isBlank(params.get("subjects"))) {
                return GroupEndpoints.error("No receivers");
            }
            Map<String, Object> notice = new LinkedHashMap<>();
            synchronized (notices) {
                notice.put("id", notices.size() + 1);
                notice.put("from", params.get("uid"));
                notice.put("to", Arrays.asList(params.get("toUids").split(",")));
                notice.put("subjects", params.get("subjects"));
                notice.put("title", params.get("title"));
                notice.put("content", params.get("content"));
                notices.add(notice);
            }
            return GroupEndpoints.reply("Sent", notice);
        });
        // query uid: notices that user sent or got, newest first
        server.json("/notice/list", (params, exchange) -> {
            String uid = params.get("uid");
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (notices) {
                for (Map<String, Object> notice : notices) {
                    if (uid.equals(notice.get("from")) || ((List<?>) notice.get("to")).contains(uid)) {
                        list.add(0, notice);
                    }
                }
            }
            return GroupEndpoints.list(list);
        });
    }
}
