/*
 * Handles page requests to collect or uncollect an item. Action 1 builds an Attachment from the
 * request's cataid and content and adds it through CollectionApi. Any other action shows a
 * confirmation dialog and then cancels by id. Both paths end in callbacks that fill the shared
 * resultIntent, set the activity result and call sendCollectionResult, which replies to the page
 * under this handler's name.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.collection.api.CollectionApi;
import com.elnoren.mobile.collection.bean.CollectionInfo;
import com.elnoren.mobile.forward.ForwardUtils;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.gartetor.common.JsonHelper;
import com.gartetor.ui.WebClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionJsProtocol extends AbstractJsProtocol {

    /**
     * Shared by every add and remove while this handler lives; extras build up under "add" and
     * "remove", and a later call replaces an earlier value under the same key.
     */
    Intent resultIntent = new Intent();

    public CollectionJsProtocol(Activity a, WebClient w) {
        super(a, w);
        clientName = "CLIENT_COLLECTION_RES";
    }

    @Override
    public void handle(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Any value other than 1, including a missing action, which optInt reads as 0, takes
            // the uncollect path.
            int action = jsonObject.optInt("action"); // 1收藏，2取消收藏
            String id = jsonObject.optString("id");
            String souceId = jsonObject.optString("sourceId");
            if (action == 1) {
                CollectionInfo info = new CollectionInfo();
                Attachment attachment = buildAttachment(json);
                info.setAttachment(attachment);
                info.setSourceId(souceId);
                // For an unmatched cataid the attachment is null and is still set on info and
                // sent.
                addToCollection(info);
            } else
                confirmUncollect(id);
        } catch (Exception e) {
            // Errors, including a missing content object, are only logged, and the page gets no
            // reply.
            e.printStackTrace();
        }

    }

    /**
     * Parses the JSON again. content must be present because it is read before cataid is checked.
     * cataid picks the branch: one value builds a live attachment, six others map to a sourceType
     * (for example "100000005" gives 4 and "100000015" gives 25), and any other value returns
     * null.
     */
    private Attachment buildAttachment(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        String cataid = jsonObject.optString("cataid");
        JSONObject content = jsonObject.optJSONObject("content");
        String aid = content.optString("aid");
        Attachment attachment = null;
        if ("100000022".equals(cataid)) {
            attachment = buildLiveAttachment(json);
        } else {
            int sourceType = 0;
            if ("100000001".equals(cataid)) {
                sourceType = 3;
            } else if ("100000005".equals(cataid)) {
                sourceType = 4;
            } else if ("100000008".equals(cataid)) {
                sourceType = 5;
            } else if ("100000006".equals(cataid)) {
                sourceType = 6;
            } else if ("100000018".equals(cataid)) {
                sourceType = 16;
            } else if ("100000015".equals(cataid)) {
                sourceType = 25;
            } else {
                return null;
            }

            SourceData sourceData = new SourceData();
            sourceData.setSourceType(sourceType);
            // Type 25 builds a web-page attachment from resTitle, resUrl and resLogo; every other
            // type lets ForwardUtils build the attachment from the full JSON.
            if ("100000015".equals(cataid)) {
                AttWebPage attWebPage = new AttWebPage();
                String title = content.optString("resTitle");
                String url = content.optString("resUrl");
                String logo = content.optString("resLogo");
                // The content text is a fixed prefix followed by the resource URL.
                attWebPage.setContent("分享自：" + url);
                attWebPage.setTitle(title);
                attWebPage.setLogo(logo);
                attWebPage.setUrl(url);
                sourceData.setAttWebPage(attWebPage);
                sourceData.setResWebJson(json);
                attachment = new Attachment();
                attachment.setAttachmentType(sourceType);
                attachment.setAtt_web_page(attWebPage);
            } else {
                sourceData.setSubjectJson(json);
                attachment = ForwardUtils.createAttachment(sourceData.getSubjectJson(), sourceData.getSourceType());
            }
        }
        return attachment;
    }

    /**
     * Returns an attachment of type 15 in every case; on a JSONException the AttChatCourse stays
     * empty. The description field holds a JSON string that is decoded into a map. Fields are
     * filled only when cataid matches again, which is always so when buildAttachment calls this. A
     * missing content or quoteInfo object raises NullPointerException, which handle catches.
     */
    public Attachment buildLiveAttachment(String json) {
        AttChatCourse attChatCourse = new AttChatCourse();
        try {
            JSONObject jsonObject = new JSONObject(json);
            String cataid = jsonObject.optString("cataid");
            JSONObject contJson = jsonObject.optJSONObject("content");
            String description = contJson.optString("description");
            JSONObject quoteInfo = jsonObject.optJSONObject("quoteInfo");

            Map<String, Object> map = JsonHelper.getInstance().fromJson(description, new HashMapTypeToken().getType());
            if ("100000022".equals(cataid)) {
                attChatCourse.setDescription((HashMap<String, Object>) map);
                attChatCourse.setSubTitle(quoteInfo.optString("ViewerName")); // 讲师
                attChatCourse.setTitle("直播");
                attChatCourse.setType(4);
                attChatCourse.setToolbarType(2);
                attChatCourse.setLogo("https://mobilelearn.example/front/mobile/common/images/teachingPlan/live.png");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(15);
        attachment.setAtt_chat_course(attChatCourse);
        return attachment;
    }

    /**
     * The reply arrives in AddCollectionCallback, which keeps this instance and info.
     */
    private void addToCollection(CollectionInfo info) {
        CollectionApi.getInstance(activity).addCollection(info,
                new AddCollectionCallback(this, info));
    }

    /**
     * Cancelling the dialog sends nothing to the page.
     */
    private void confirmUncollect(String id) {
        new com.elnoren.core.widget.CustomDialog(activity)
                .setMessage("真的要取消收藏吗（>_<）")
                .setPositiveButton(R.string.ok,
                        new DeleteConfirmListener(this, id))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * DeleteConfirmListener calls this after the user confirms; RemoveCollectionCallback handles
     * the reply.
     */
    final void removeFromCollection(String id) {
        CollectionApi.getInstance(activity).cancelCollection(id,
                new RemoveCollectionCallback(this, id));
    }

    /**
     * statue is the collected state after the call, 1 if the item stays collected and 0 if it does
     * not. The reply goes through webClient.sendResultToJs, not triggerEvent, so webClient must
     * still be set.
     */
    void sendCollectionResult(int statue, int result, String id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("collected", statue);
            jsonObject.put("result", result);
            jsonObject.put("id", id);
            webClient.sendResultToJs(this.getClientName(), jsonObject.toString());
        } catch (JSONException e) {

        }
    }
}
