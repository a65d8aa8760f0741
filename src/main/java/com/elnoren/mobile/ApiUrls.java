package com.elnoren.mobile;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * URLs of the maker's HTTP API. The base URL comes from the system property "elnoren.api.base"
 * (the stub server sets it); the signed-in user's id from "elnoren.user.id".
 */
public class ApiUrls {

    static String base() {
        return System.getProperty("elnoren.api.base", "http://localhost:8080");
    }

    public static String getUserId(Context context) {
        return System.getProperty("elnoren.user.id", "1");
    }

    /** Pairs keys[i] with String.valueOf(values[i]). */
    public static ArrayList<NameValuePair> buildParams(String[] keys, Object[] values) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            params.add(new BasicNameValuePair(keys[i], String.valueOf(values[i])));
        }
        return params;
    }

    /** POST /collection/add?uid&type&sourceId, form logo, title, content, description, extend: TData of the added item. */
    public static String getAddCollectionUrl(Context context, int type, String sourceId) {
        return url("/collection/add", "uid", getUserId(context), "type", type, "sourceId", sourceId);
    }

    /** GET /collection/cancel?uid&id: removes the collection with that id; TData. */
    public static String getCancelCollectionUrl(Context context, String id) {
        return url("/collection/cancel", "uid", getUserId(context), "id", id);
    }

    /** GET /collection/list?uid&type&page&pageSize&keyword: one page of the user's collections, TDataList. */
    public static String getCollectionListUrl(Context context, int type, int page, int pageSize, String keyword) {
        return url("/collection/list", "uid", getUserId(context), "type", type, "page", page, "pageSize", pageSize,
                "keyword", keyword);
    }

    /** GET /collection/load?uid&type&extend: the item's collected state (collected 1 or 0, id), TDataList. */
    public static String getLoadCollectionUrl(Context context, int type, String extend) {
        return url("/collection/load", "uid", getUserId(context), "type", type, "extend", extend);
    }

    /** GET /note/get?uid&id: the note with that id (its cid), TData. */
    public static String getNoteUrl(Context context, String noteId) {
        return url("/note/get", "uid", getUserId(context), "id", noteId);
    }

    /** POST /contacts/info, form uid=comma-separated puids: the contacts' info. */
    public static String getContactInfoUrl() {
        return url("/contacts/info");
    }

    /** POST /contacts/follow-state?uid, form puids and/or uids (comma-separated): follow states. */
    public static String getFollowStateUrl(String userId) {
        return url("/contacts/follow-state", "uid", userId);
    }

    /** POST /live/view-status, multipart streamName, vdoid, puid, iconUrl, userName, isStart. */
    public static String getLiveViewStatusUrl() {
        return url("/live/view-status");
    }

    /** POST /topic/create, form groupId, folderId, source, title, content: TData of the new topic. */
    public static String getCreateTopicUrl() {
        return url("/topic/create");
    }

    /** POST /notice/send?uid, form toUids and subjects (comma-separated ids), title, content: TData of the notice. */
    public static String getSendNoticeUrl(Context context) {
        return url("/notice/send", "uid", getUserId(context));
    }

    /** GET /notice/list?uid: the notices the user sent or got, newest first, TDataList. */
    public static String getNoticeListUrl(Context context) {
        return url("/notice/list", "uid", getUserId(context));
    }

    /** GET /group/page?groupId: the group, TData. */
    public static String getGroupPageUrl(int groupId) {
        return url("/group/page", "groupId", groupId);
    }

    /** GET /topic/detail?topicId: the topic with its group and attachments, TData. */
    public static String getTopicDetailUrl(String topicId) {
        return url("/topic/detail", "topicId", topicId);
    }

    /** GET /topic/replies?topicId&page&pageSize: one page of the topic's replies, oldest first, TDataList. */
    public static String getTopicRepliesUrl(String topicId, int page, int pageSize) {
        return url("/topic/replies", "topicId", topicId, "page", page, "pageSize", pageSize);
    }

    /** POST /topic/reply, form topicId, uid, content, toId: TData of the new reply. */
    public static String getReplyTopicUrl() {
        return url("/topic/reply");
    }

    /** GET /topic/reply/delete?id: removes the reply, TData. */
    public static String getDeleteReplyUrl(String id) {
        return url("/topic/reply/delete", "id", id);
    }

    /** GET /flower/list?uids (comma-separated): each user's flowers, TDataList. */
    public static String getUserFlowerUrl(String uids) {
        return url("/flower/list", "uids", uids);
    }

    /** POST /topic/folder/create, form groupId, name, type: TData of the new folder. */
    public static String getCreateTopicFolderUrl() {
        return url("/topic/folder/create");
    }

    /** POST /resource/cloud/save?uid, form cataName, key, content: TData. */
    public static String getCloudSaveUrl(Context context) {
        return url("/resource/cloud/save", "uid", getUserId(context));
    }

    /** GET /email/recipients?studyUid: the study account's mail recipients, JSON array in "data". */
    public static String getEmailRecipientsUrl(String studyUid) {
        return url("/email/recipients", "studyUid", studyUid);
    }

    /** The base URL, the path and the url-encoded query pairs (name, value, name, value...). */
    private static String url(String path, Object... query) {
        StringBuilder sb = new StringBuilder(base()).append(path);
        try {
            for (int i = 0; i < query.length; i += 2) {
                sb.append(i == 0 ? '?' : '&').append(query[i]).append('=')
                        .append(URLEncoder.encode(query[i + 1] == null ? "" : String.valueOf(query[i + 1]), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
