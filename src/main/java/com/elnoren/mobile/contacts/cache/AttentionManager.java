/*
 * Caches follow states for users identified by puid or uid, and fetches missing ones from the
 * server in batches of at most 100. A lookup that misses the cache returns 0 at once and queues
 * the id. A main-thread handler waits until no new miss has arrived for one second, then sends the
 * queued ids through fetchFollowStates. Each request runs as an AsyncTask on a single-thread
 * executor; on success its items are appended to followItems and the whole cache goes to the most
 * recently supplied callback. FollowChangedEvent posts from EventBus update cached items in place,
 * so the manager must be unregistered when it is discarded.
 */
package com.elnoren.mobile.contacts.cache;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.event.FollowChangedEvent;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.bean.AttactionBase;
import com.elnoren.mobile.group.bean.AttactionItem;
import com.elnoren.mobile.group.bean.RewardListUserBean;
import com.gartetor.common.JsonHelper;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.HttpUtils;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AttentionManager extends BaseManager{
    /**
     * Caps the ids in one request and the entries kept by one flush; fetchFollowStates counts
     * puids and uids together against it.
     */
    private static final int MAX_BATCH_SIZE = 100;
    private static final int MSG_FLUSH = 1;
    /**
     * Bound to the main looper, so flushPending runs on the main thread whichever thread queued
     * the lookup.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FLUSH:
                    flushPending();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Set by every fetchFollowStates call that passes its null check, and reused by flushPending,
     * so queued lookups report to whichever caller fetched last; null until the first such call.
     */
    private TaskCallback callback;
    /**
     * One thread, so fetch requests run one after another in the order they were started.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Ids queued by cache misses, each holding either a puid or a uid, waiting for the next flush.
     */
    private List<ContactPersonInfo> pendingContacts = new ArrayList<>();
    /**
     * Cached follow states; it only grows, by appending each successful response, and it is what
     * callbacks receive.
     */
    private List<AttactionItem> followItems = new ArrayList<>();

    public AttentionManager(Context context) {
        super(context);
        EventBus.getDefault().register(this);
    }

    /**
     * Linear scan of the cache by puid. An empty puid returns 0 without queuing; a miss queues the
     * puid and also returns 0, so a real state is only available after the queued fetch succeeds
     * and the callback fires.
     */
    public int getStateByPuid(String puid) {
        if (!TextUtils.isEmpty(puid)) {
            for (int i = 0; i < followItems.size(); i++) {
                AttactionItem item = followItems.get(i);
                if (TextUtils.equals(puid, item.getPuid())) {
                    return item.getState();
                }
            }
            enqueueLookup(puid, null);
        }
        return 0;
    }

    /**
     * Same as getStateByPuid, matching and queuing by uid instead.
     */
    public int getStateByUid(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            for (int i = 0; i < followItems.size(); i++) {
                AttactionItem item = followItems.get(i);
                if (TextUtils.equals(uid, item.getUid())) {
                    return item.getState();
                }
            }
            enqueueLookup(null, uid);
        }
        return 0;
    }

    /**
     * Skips ids already queued, then restarts the one-second timer: removing the pending MSG_FLUSH
     * before sending a new one means misses at 0 ms, 400 ms and 900 ms give a single flush near
     * 1900 ms carrying all three.
     */
    private void enqueueLookup(String puid, String uid) {
        ContactPersonInfo personInfo = new ContactPersonInfo();
        personInfo.setPuid(puid);
        personInfo.setUid(uid);
        for (ContactPersonInfo cpi : pendingContacts) {
            if (isSameContact(personInfo, cpi)) {
                return;
            }
        }
        pendingContacts.add(personInfo);
        handler.removeMessages(MSG_FLUSH);
        handler.sendEmptyMessageDelayed(MSG_FLUSH, 1000);
    }

    /**
     * The first argument decides the key: its puid when non-empty, otherwise its uid.
     * enqueueLookup passes the new entry first, and that entry always has a non-empty value in the
     * field it is compared on.
     */
    private boolean isSameContact(ContactPersonInfo cpis, ContactPersonInfo cpit) {
        return !TextUtils.isEmpty(cpis.getPuid()) ? cpis.getPuid().equals(cpit.getPuid())
                : cpis.getUid().equals(cpit.getUid());
    }

    /**
     * A puid wins over a uid; a contact with neither, or a null contact, is left out of the
     * request.
     */
    public void fetchContacts(List<ContactPersonInfo> contacts,TaskCallback callback) {
        if (contacts != null) {
            List<String> puids = new ArrayList<>();
            List<String> uids = new ArrayList<>();
            for (ContactPersonInfo contact : contacts) {
                if (contact != null) {
                    if (!TextUtils.isEmpty(contact.getPuid())) {
                        puids.add(contact.getPuid());
                    } else if (!TextUtils.isEmpty(contact.getUid())) {
                        uids.add(contact.getUid());
                    }
                }
            }
            fetchFollowStates(puids, uids, callback);
        }
    }

    /**
     * Same puid-over-uid selection as fetchContacts, applied to group members.
     */
    public void fetchGroupMembers(List<GroupMember> members,TaskCallback callback) {
        if (members != null) {
            List<String> puids = new ArrayList<>();
            List<String> uids = new ArrayList<>();
            for (GroupMember member : members) {
                if (!TextUtils.isEmpty(member.getPuid())) {
                    puids.add(member.getPuid());
                } else if (!TextUtils.isEmpty(member.getUid())) {
                    uids.add(member.getUid());
                }
            }
            fetchFollowStates(puids, uids, callback);
        }
    }

    /**
     * Here the uid is an int where 0 means none; other values are sent as decimal strings, so 1234
     * becomes "1234".
     */
    public void fetchRewardUsers(List<RewardListUserBean> users, TaskCallback callback) {
        if (users != null) {
            List<String> puids = new ArrayList<>();
            List<String> uids = new ArrayList<>();
            for (RewardListUserBean user : users) {
                if (!TextUtils.isEmpty(user.getPuid())) {
                    puids.add(user.getPuid());
                } else if (user.getUid() != 0) {
                    uids.add(user.getUid() + "");
                }
            }
            fetchFollowStates(puids, uids, callback);
        }
    }

    public void flushPending() {
        // Copying first lets pendingContacts be cleared without emptying the batch about to be
        // sent.
        List<ContactPersonInfo> unknownContacts = new ArrayList<>(pendingContacts);
        if (!unknownContacts.isEmpty()) {
            pendingContacts.clear();
            // Keeps only the newest 100 entries: with 130 queued, indexes 30 to 129 are sent, and
            // the first 30 are dropped until a later getState call queues them again.
            if (unknownContacts.size() > MAX_BATCH_SIZE) {
                unknownContacts = unknownContacts.subList(unknownContacts.size() - MAX_BATCH_SIZE, unknownContacts.size());
            }
            fetchContacts(unknownContacts, callback);
        }
    }

    /**
     * Builds one request for ids not yet cached. It returns without a request or a callback when
     * both lists are null or when every id is already cached.
     */
    public void fetchFollowStates(List<String> puids, List<String> uids,TaskCallback callback){
        if(puids==null&&uids==null){
            return;
        }
        this.callback=callback;
        StringBuilder sbPuids = new StringBuilder();
        int count = 0;
        // Working copy of the cache. Each matched item is removed from it, so one cached item
        // answers at most one requested id, and a repeated id after its first match counts as
        // missing.
        List<AttactionItem> unknownAttactionItems = new ArrayList<>(followItems);
        if (puids != null) {
            for (String puid : puids) {
                // count is shared with the uid loop, so puids fill the request first: 80 new puids
                // and 50 new uids send all 80 puids and the first 20 uids.
                if (count >= MAX_BATCH_SIZE) {
                    break;
                }
                boolean existed = false;
                for (int i = 0; i < unknownAttactionItems.size(); i++) {
                    if (TextUtils.equals(puid, unknownAttactionItems.get(i).getPuid())) {
                        unknownAttactionItems.remove(i);
                        existed = true;
                        break;
                    }
                }
                if (!existed) {
                    // Each id is followed by a comma, so the value sent ends with one, as in
                    // "p1,p2,".
                    sbPuids.append(puid).append(",");
                    count++;
                }
            }
        }

        StringBuilder sbUids = new StringBuilder();
        if (uids != null) {
            for (String uid : uids) {
                if (count >= MAX_BATCH_SIZE) {
                    break;
                }
                boolean existed = false;
                for (int i = 0; i < unknownAttactionItems.size(); i++) {
                    if (TextUtils.equals(uid, unknownAttactionItems.get(i).getUid())) {
                        unknownAttactionItems.remove(i);
                        existed = true;
                        break;
                    }
                }
                if (!existed) {
                    sbUids.append(uid).append(",");
                    count++;
                }
            }
        }

        // Nothing new to ask for, so no request is made and the callback is not called.
        if (sbPuids.length() == 0 && sbUids.length() == 0) {
            return;
        }

        String allUrl = ApiUrls.getFollowStateUrl(ApiUrls.getUserId(context));
        List<NameValuePair> params = new ArrayList<>();
        if (sbPuids.length() > 0) {
            params.add(new BasicNameValuePair("puids", sbPuids.toString()));
        }
        if (sbUids.length() > 0) {
            params.add(new BasicNameValuePair("uids", sbUids.toString()));
        }
        // The task captures this call's callback, while the field above may already be replaced by
        // a later call before the reply arrives.
        new AttentionFetchTask(params,callback).executeOnExecutor(executor,allUrl);
    }

    /**
     * Runs the HTTP post off the main thread, then merges the reply into the cache in
     * onPostExecute on the main thread.
     */
    private class AttentionFetchTask extends AsyncTask<String,Void,AttactionBase>{
        private List<NameValuePair> params;
        private TaskCallback callback;

        public AttentionFetchTask(List<NameValuePair> params,TaskCallback callback){
            this.params=params;
            this.callback=callback;
        }
        @Override
        protected AttactionBase doInBackground(String... params) {
            // The varargs here carry the URL, not the form fields; those come from the task's own
            // params field.
            return requestAttentionData(params);
        }

        @Override
        protected void onPostExecute(AttactionBase attactionBase) {
            deliverResult(attactionBase);
        }

        /**
         * Starts from a fallback with result 0 and an error message, and returns it whenever no
         * parsed reply is obtained: a URL count other than one, an empty URL, an empty response, a
         * null parse or any exception. A parsed reply always leaves with a non-null data list
         * whose items have had their states refreshed.
         */
        protected AttactionBase requestAttentionData(String... params){
            AttactionBase attactionBase=new AttactionBase();
            attactionBase.setResult(0);
            attactionBase.setErrorMsg("访问网络出错！！");
            List<AttactionItem>  data=new ArrayList<>();
            attactionBase.setData(data);
            try {
                // 通过HttpUtils进行网络请求
                if (params != null&&params.length == 1) {
                    String url=params[0];
                    if(url.isEmpty()){
                        attactionBase.setErrorMsg("url为空");
                        return attactionBase;
                    }
                    String resultJson = HttpUtils.post(url,this.params);
                    if(StringUtils.isEmpty(resultJson)){
                        attactionBase.setErrorMsg("服务端返回结果为空!!");
                        return attactionBase;
                    }
                    AttactionBase parsedBase = JsonHelper.getInstance().fromJson(resultJson, AttactionBase.class);
                    if (parsedBase != null) {
                        List<AttactionItem> items = parsedBase.getData();
                        if (items == null || items.isEmpty()) {
                            parsedBase.setData(new ArrayList<AttactionItem>());
                        } else {
                            items = refreshStates(items);
                            parsedBase.setData(items);
                        }
                        return parsedBase;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return attactionBase;
        }

        /**
         * Only a result of 1 changes anything: the items are appended to followItems without
         * removing duplicates, and the callback receives the whole cache rather than just the new
         * items. Any other result is dropped with no callback.
         */
        protected void deliverResult(AttactionBase result){
            super.onPostExecute(result);
            if(result.getResult()==1){
                List<AttactionItem> items=result.getData();
                followItems.addAll(items);
                if(callback!=null){
                    callback.onPostExecute(followItems);
                }
            }
        }
    }

    /**
     * Recomputes each item's state in place and returns the same list.
     */
    private List refreshStates(List<AttactionItem> list) {
        if (list != null && !list.isEmpty()) {
            for (AttactionItem item : list) {
                item.updateUserAttactState();
            }
        }
        return list;
    }

    /**
     * Delivered on the main thread. Matches by puid when the event has one, else by uid; every
     * matching cached item is updated, and an event that matches nothing does not trigger a fetch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//关注状态变化
    public void updateFollowStatus(FollowChangedEvent event) {
        if (!TextUtils.isEmpty(event.getPuid())) {
            for (AttactionItem item : followItems) {
                if (TextUtils.equals(item.getPuid(), event.getPuid())) {
                    applyFollowChange(item, event.isFollowed());
                }
            }
        } else if (!TextUtils.isEmpty(event.getUid())) {
            for (AttactionItem item : followItems) {
                if (TextUtils.equals(item.getUid(), event.getUid())) {
                    applyFollowChange(item, event.isFollowed());
                }
            }
        }
    }

    /**
     * The same recompute that refreshStates applies to fetched items, run after storing the new
     * follow flag.
     */
    private void applyFollowChange(AttactionItem item, boolean follow) {
        item.setFollowedByMe(follow);
        item.updateUserAttactState();
    }

    /**
     * Undoes the registration made in the constructor; until this is called EventBus keeps a
     * reference to this manager.
     */
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }
}
