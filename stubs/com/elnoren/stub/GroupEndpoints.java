/*
 * Serves group, topic, reply, flower, folder and cloud-resource endpoints on a StubServer from
 * static in-memory lists, answering with JSON built by reply, list and error: result 1 with msg
 * and data, or result 0 with errorMsg. register must run before any request, because it clears
 * every list, restarts reply ids at 1 and seeds group 1 with one topic, so each call resets all
 * state. The handlers and the public addTopic share these lists under the class lock. Topic and
 * folder ids are the list size plus one, while reply ids come from a counter. Lookups go through
 * find, which compares each item's id as text with the given string, so an id stored as 1 matches
 * the query value "1".
 */
package com.elnoren.stub;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's group API: groups, topics, replies, flowers given to users, topic
 * folders and resources saved to the cloud, kept in memory. Each StubServer start begins with one
 * demo group holding one topic; addTopic adds more.
 */
public class GroupEndpoints {
    private static final Gson gson = new Gson();
    private static final List<Map<String, Object>> groups = new ArrayList<>();
    private static final List<Map<String, Object>> topics = new ArrayList<>();
    private static final List<Map<String, Object>> replies = new ArrayList<>();
    private static final Map<String, Integer> flowers = new LinkedHashMap<>();
    private static final List<Map<String, Object>> folders = new ArrayList<>();
    private static final List<Map<String, Object>> cloud = new ArrayList<>();
    private static int nextReplyId;

    static synchronized void register(StubServer server) {
        groups.clear();
        topics.clear();
        replies.clear();
        flowers.clear();
        folders.clear();
        cloud.clear();
        nextReplyId = 1;
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("id", 1);
        group.put("name", "Demo group");
        groups.add(group);
        addTopic(1, "Welcome", "The first topic of the demo group.", null);
        // query groupId: the group
        server.json("/group/page", (params, exchange) -> reply(null, find(groups, params.get("groupId"))));
        // query topicId: the topic with its group and attachments
        server.json("/topic/detail", (params, exchange) -> {
            Map<String, Object> topic = find(topics, params.get("topicId"));
            return topic == null ? error("The topic is gone") : reply(null, topic);
        });
        // query topicId, page (from 1), pageSize: the replies, oldest first
        server.json("/topic/replies", (params, exchange) -> {
            int page = Integer.parseInt(params.get("page"));
            int size = Integer.parseInt(params.get("pageSize"));
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (GroupEndpoints.class) {
                for (Map<String, Object> reply : replies) {
                    if (String.valueOf(reply.get("topic_id")).equals(params.get("topicId"))) {
                        list.add(reply);
                    }
                }
            }
            return list((page - 1) * size >= list.size() ? new ArrayList<>()
                    : list.subList((page - 1) * size, Math.min(page * size, list.size())));
        });
        // form topicId, uid, content, toId (the reply answered, may be empty), attachment (JSON array)
        server.json("/topic/reply", (params, exchange) -> {
            if (isBlank(params.get("content"))) {
                return error("The reply is empty");
            }
            synchronized (GroupEndpoints.class) {
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("id", String.valueOf(nextReplyId++));
                reply.put("topic_id", Integer.parseInt(params.get("topicId")));
                reply.put("content", params.get("content"));
                reply.put("creater_id", Integer.parseInt(params.get("uid")));
                reply.put("creater_name", "user" + params.get("uid"));
                reply.put("create_time", System.currentTimeMillis());
                Map<String, Object> to = find(replies, params.get("toId"));
                if (to != null) {
                    reply.put("to_id", to.get("id"));
                    reply.put("to_name", to.get("creater_name"));
                }
                putAttachment(reply, params.get("attachment"));
                replies.add(reply);
                return reply("Replied", reply);
            }
        });
        // query id: removes the reply
        server.json("/topic/reply/delete", (params, exchange) -> {
            synchronized (GroupEndpoints.class) {
                Map<String, Object> reply = find(replies, params.get("id"));
                return reply != null && replies.remove(reply) ? reply("Deleted", null) : error("No such reply");
            }
        });
        // query uid, toUid: one more flower for toUid
        server.json("/flower/give", (params, exchange) -> {
            synchronized (GroupEndpoints.class) {
                flowers.merge(params.get("toUid"), 1, Integer::sum);
            }
            return reply(null, null);
        });
        // query uids (comma-separated): each user's flower count
        server.json("/flower/list", (params, exchange) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (GroupEndpoints.class) {
                for (String uid : params.get("uids").split(",")) {
                    Map<String, Object> flower = new LinkedHashMap<>();
                    flower.put("uid", Integer.parseInt(uid));
                    flower.put("count", flowers.getOrDefault(uid, 0));
                    list.add(flower);
                }
            }
            return list(list);
        });
        // form groupId, name, type (1 public, 2 private)
        server.json("/topic/folder/create", (params, exchange) -> {
            if (isBlank(params.get("name"))) {
                return error("The folder has no name");
            }
            synchronized (GroupEndpoints.class) {
                Map<String, Object> folder = new LinkedHashMap<>();
                folder.put("id", folders.size() + 1);
                folder.put("groupId", Integer.parseInt(params.get("groupId")));
                folder.put("name", params.get("name"));
                folder.put("type", Integer.parseInt(params.get("type")));
                folders.add(folder);
                return reply("Created", folder);
            }
        });
        // query groupId: the group's folders
        server.json("/topic/folder/list", (params, exchange) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (GroupEndpoints.class) {
                for (Map<String, Object> folder : folders) {
                    if (String.valueOf(folder.get("groupId")).equals(params.get("groupId"))) {
                        list.add(folder);
                    }
                }
            }
            return list(list);
        });
        // query uid, form cataName, key, content: saves the resource to the user's cloud
        server.json("/resource/cloud/save", (params, exchange) -> {
            synchronized (GroupEndpoints.class) {
                Map<String, Object> resource = new LinkedHashMap<>(params);
                cloud.add(resource);
                return reply("Saved", resource);
            }
        });
        // query uid: the resources saved to that user's cloud
        server.json("/resource/cloud/list", (params, exchange) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (GroupEndpoints.class) {
                for (Map<String, Object> resource : cloud) {
                    if (params.get("uid").equals(resource.get("uid"))) {
                        list.add(resource);
                    }
                }
            }
            return list(list);
        });
    }

    /** Adds a topic to a group; attachment is a JSON array of attachments or null. Gives its id. */
    public static synchronized int addTopic(int groupId, String title, String content, String attachment) {
        Map<String, Object> topic = new LinkedHashMap<>();
        topic.put("id", topics.size() + 1);
        topic.put("title", title);
        topic.put("content", content);
        topic.put("creater_id", 1);
        topic.put("creater_name", "user1");
        topic.put("create_time", System.currentTimeMillis());
        topic.put("group", find(groups, String.valueOf(groupId)));
        putAttachment(topic, attachment);
        topics.add(topic);
        return topics.size();
    }

    private static void putAttachment(Map<String, Object> item, String json) {
        if (!isBlank(json)) {
            item.put("attachment", JsonParser.parseString(json));
        }
    }

    private static synchronized Map<String, Object> find(List<Map<String, Object>> items, String id) {
        for (Map<String, Object> item : items) {
            if (String.valueOf(item.get("id")).equals(id)) {
                return item;
            }
        }
        return null;
    }

    static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String list(List<Map<String, Object>> list) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        return reply(null, data);
    }

    /** The API's answer: result 1 with a message and the data. */
    static String reply(String msg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", 1);
        reply.put("msg", msg);
        reply.put("data", data);
        return gson.toJson(reply);
    }

    /** The API's failure: result 0 with its message. */
    static String error(String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", 0);
        reply.put("errorMsg", message);
        return gson.toJson(reply);
    }
}
