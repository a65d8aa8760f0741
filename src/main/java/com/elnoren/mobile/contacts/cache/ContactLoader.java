/*
 * Loads contact details from the server for keys not yet loaded, stores them in the local database
 * and tracks each key's progress. loadContacts registers the keys as entries, picks every entry
 * that is neither loading nor out of retries, splits them into chunks of 1000 and sends each chunk
 * as a ContactQueryTask on a shared single-thread executor. A RequestBatch counts the chunks; when
 * the replies catch up, dispatchResults saves the results, rereads every stored contact and hands
 * that list to the callback. getContact puts a database check in front of this for one puid.
 */
package com.elnoren.mobile.contacts.cache;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.db.ContactDbHelper;
import com.gartetor.task.ContactQueryTask;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;

public class ContactLoader extends BaseManager {
    /**
     * Lazily created singleton built from the application context rather than the caller's.
     */
    private static ContactLoader instance;
    ContactDbHelper dao;

    /**
     * One entry per key ever requested; entries are never removed, so retry counts persist across
     * calls.
     */
    List<ContactEntry> entries = new ArrayList<>();
    /**
     * Static and single-threaded, so every chunk query and every database dispatch runs in order,
     * one at a time.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * An entry that has failed this many times is no longer selected unless a successful dispatch
     * resets its count.
     */
    private static final int MAX_RETRY_COUNT = 3;

    protected ContactLoader(Context context) {
        super(context);
        dao = ContactDbHelper.getInstance(context);
    }

    public static ContactLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ContactLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Sends every pending entry in chunks of 1000. For example, 2500 pending keys give chunks of
     * 1000, 1000 and 500, all sharing one RequestBatch. If no entry is pending, no request is made
     * and callback gets null at once.
     */
    public void loadContacts(Collection<String> keys, TaskCallback callback) {
        // The selection covers every eligible entry, not just the given keys, so keys left over
        // from earlier failed loads are sent again with this call.
        List<ContactEntry> pendingEntries = selectPendingEntries(keys);
        if (!pendingEntries.isEmpty()) {
            RequestBatch batch = new RequestBatch();
            List<ContactEntry> list = new ArrayList<>();
            for (ContactEntry entry : pendingEntries) {
                list.add(entry);
                if (list.size() == 1000) {
                    requestBatch(list, callback, batch);
                    list = new ArrayList<>();
                }
            }
            if (!list.isEmpty()) {
                requestBatch(list, callback, batch);
            }
        } else {
            // The callback is invoked directly here, so it must not be null; this branch is also
            // taken when every given key is already loading or out of retries.
            callback.onPostExecute(null);
        }
    }

    /**
     * Shared by the chunks of one loadContacts call: batchCount rises as each chunk is sent,
     * loadedCount as each reply or failure arrives, and results collects what came back.
     */
    class RequestBatch {
        int batchCount = 0;
        int loadedCount = 0;
        List<ContactPersonInfo> results = new ArrayList<>();

        private RequestBatch() {
        }
    }

    /**
     * Joins the keys with trailing commas, as in "a,b,", and sends them as the uid parameter.
     */
    public void requestBatch(List<ContactEntry> entries, TaskCallback callback, RequestBatch batch) {
        batch.batchCount++;
        StringBuilder sb = new StringBuilder();
        for (ContactEntry entry : entries) {
            sb.append(entry.getKey()).append(",");
        }
        String value = sb.toString();
        String url = ApiUrls.getContactInfoUrl();
        ArrayList<NameValuePair> params = ApiUrls.buildParams(new String[]{"uid"}
                , new Object[]{value});
        new ContactQueryTask<ContactPersonInfo>(context, url, params, ContactPersonInfo.class
                , new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                List<ContactPersonInfo> list = (List<ContactPersonInfo>) result;
                batch.loadedCount++;
                if (list != null && !list.isEmpty()) {
                    batch.results.addAll(list);
                }
                // Dispatches once the answered chunks equal the sent chunks, passing everything
                // collected so far.
                if (batch.batchCount == batch.loadedCount) {
                    dispatchResults(batch.results, callback);
                }
            }

            // A failure raises retryCount and frees its entries, so the next load retries them. It
            // still counts as a chunk that brought nothing, so the batch dispatches what the other
            // chunks brought.
            @Override
            public void onFailed() {
                for (ContactEntry entry : entries) {
                    entry.setRetryCount(entry.getRetryCount() + 1);
                    entry.setLoading(false);
                }
                onPostExecute(null);
            }
        }).executeOnExecutor(executor);
    }

    /**
     * Tracks one key: loading stays true from selection until a failure or a matching dispatch
     * clears it.
     */
    class ContactEntry {
        private String key;
        private int retryCount;
        private boolean loading;

        private ContactEntry() {
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }

        public boolean isLoading() {
            return loading;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }
    }

    /**
     * Marks each chosen entry as loading, so a second call made while it is in flight does not
     * send it again.
     */
    private List<ContactEntry> selectPendingEntries(Collection<String> keys) {
        addMissingEntries(keys);
        List<ContactEntry> result = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            ContactEntry entry = entries.get(i);
            if (!entry.isLoading() && entry.getRetryCount() < MAX_RETRY_COUNT) {
                result.add(entry);
                entry.setLoading(true);
            }
        }
        return result;
    }

    /**
     * The collection itself must not be null; empty keys and keys already tracked are skipped.
     */
    private void addMissingEntries(Collection<String> keys) {
        for (String key : keys) {
            if (!TextUtils.isEmpty(key)) {
                boolean existed = false;
                for (int i = 0; i < entries.size(); i++) {
                    if (TextUtils.equals(key, entries.get(i).getKey())) {
                        existed = true;
                        break;
                    }
                }
                if (!existed) {
                    ContactEntry entry = new ContactEntry();
                    entry.setKey(key);
                    entries.add(entry);
                }
            }
        }
    }

    /**
     * Saves the merged results, then reads back all stored contacts, so the callback gets the
     * whole table rather than only this batch.
     */
    private void dispatchResults(List<ContactPersonInfo> results, TaskCallback callback) {
        new AsyncTask<Void, Void, List<ContactPersonInfo>>() {

            @Override
            protected List<ContactPersonInfo> doInBackground(Void... params) {
                List<ContactPersonInfo> cachedContacts = null;
                if (results != null) {
                    dao.saveContacts(results);
                    cachedContacts = dao.getAllContacts();
                }
                return cachedContacts;
            }

            @Override
            protected void onPostExecute(List<ContactPersonInfo> contacts) {
                // Only entries whose key equals a stored contact's puid are released and reset to
                // zero retries; any other entry keeps its loading flag.
                if (contacts != null) {
                    for (ContactPersonInfo contact : contacts) {
                        for (ContactEntry entry : entries) {
                            if (TextUtils.equals(contact.getPuid(), entry.getKey())) {
                                entry.setLoading(false);
                                entry.setRetryCount(0);
                                break;
                            }
                        }
                    }
                }
                callback.onPostExecute(contacts);
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Checks the database first, on the calling thread, and answers at once on a hit. On a miss it
     * loads the single puid and reports the contact with that puid, or null when nothing matches,
     * the load fails, or loadContacts has nothing to send because the key is already loading or
     * out of retries.
     */
    public void getContact(final String puid, final ContactCallback callback) {
        ContactPersonInfo cachedContact = dao.queryContact(puid);
        if (cachedContact != null) {
            callback.onLoaded(cachedContact);
        } else {
            List<String> keys = new ArrayList<>();
            keys.add(puid);
            loadContacts(keys, new TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    List<ContactPersonInfo> infoList = (List<ContactPersonInfo>) result;
                    if (infoList != null && !infoList.isEmpty()) {
                        boolean found = false;
                        for (ContactPersonInfo info : infoList) {
                            if (TextUtils.equals(puid, info.getPuid())) {
                                found = true;
                                callback.onLoaded(info);
                                break;
                            }
                        }
                        if (!found) {
                            callback.onLoaded(null);
                        }
                    } else {
                        callback.onLoaded(null);
                    }
                }
                @Override
                public void onFailed() {
                    callback.onLoaded(null);
                }
            });
        }
    }

    /**
     * Receives the contact, or null when none could be found.
     */
    public interface ContactCallback {
        public void onLoaded(ContactPersonInfo contact);
    }
}
