/*
 * Shows the user's collection as a paged, searchable list, opens the item behind a tapped entry
 * and removes entries the user cancels. buildUrl and getEntityClass supply the page URL and the
 * entity class to BaseListFragment, and dataList backs the CollectionAdapter. A cancel goes
 * through a confirm dialog, ConfirmRemoveListener, removeCollection, CollectionApi and then
 * RemoveCallback, which drops the entry on success. Screens opened with REQUEST_CODE can return
 * added, removed or updated entries, and onActivityResult applies them to dataList in place.
 */
package com.elnoren.mobile.collection.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.android.common.utils.ClickUtils;
import com.elnoren.core.widget.CustomDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.collection.api.CollectionApi;
import com.elnoren.mobile.collection.bean.CollectionInfo;
import com.elnoren.mobile.common.BaseListFragment;
import com.elnoren.mobile.common.IntentKeys;
import com.elnoren.mobile.group.AttSubject;
import com.elnoren.mobile.group.AttTopic;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ui.TopicDetailFragment;
import com.elnoren.mobile.note.ui.NoteDetailActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.gartetor.common.JsonHelper;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.SwipeListView;

import org.json.JSONObject;

public class CollectionListFragment extends BaseListFragment<CollectionInfo>
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        CollectionAdapter.OnCollectionActionListener {

    /**
     * Request code used when opening detail screens and matched again in onActivityResult.
     */
    public static final int REQUEST_CODE = 98;

    @Override
    protected String buildUrl(int pageNumber, int pageSize) {
        // Passes 0 as the type argument, together with the page position and size and the current
        // search keyword.
        return ApiUrls.getCollectionListUrl(activity, 0, pageNumber, pageSize, keyword);
    }

    @Override
    protected Class<CollectionInfo> getEntityClass() {
        return CollectionInfo.class;
    }

    @Override
    protected BaseAdapter createAdapter() {
        CollectionAdapter adapter = new CollectionAdapter(activity, dataList);
        // Registers this fragment so that cancel taps in rows reach onCollectionAction.
        adapter.setListener(this);
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.titleView.setText("收藏");
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_ITEM);
        listView.setOnItemClickListener(this);
        loadData();
        searchBar.setOnClickListener(this);
    }

    @Override
    protected void showError(String message) {
        // An empty message keeps the empty view's current tip text.
        if (!TextUtils.isEmpty(message)) {
            emptyView.setTipText(message);
        }
    }

    @Override
    public void onCollectionAction(final CollectionInfo info) {
        // Nothing is sent to the server until the positive button runs ConfirmRemoveListener,
        // which calls removeCollection.
        new CustomDialog(activity)
                .setMessage("真的要取消收藏吗（>_<）")
                .setPositiveButton(R.string.ok, new ConfirmRemoveListener(this, info))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    void removeCollection(final CollectionInfo info) {
        // The server cancels by id. The list entry is removed later by RemoveCallback, and only
        // when the result code is 1.
        CollectionApi.getInstance(activity).cancelCollection(info.getId(), new RemoveCallback(this, info));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CollectionInfo info = (CollectionInfo) parent.getItemAtPosition(position);
        if (info != null) {
            // Routes by entry type. Notes open by source id and topics open from their attachment.
            // Every other type, including newspapers and periodicals, goes through the
            // attachment's subject, where only TYPE_SUBJECT_CHAPTER opens as a chapter. An entry
            // without an attachment subject does nothing.
            if (info.getType() == CollectionInfo.TYPE_NOTE) {
                openNote(info.getSourceId());
            } else if (info.getType() == CollectionInfo.TYPE_TOPIC) {
                openTopic(info);
            } else {
                Attachment att = info.getAttachment();
                if (att != null && att.getAtt_subject() != null) {
                    AttSubject subject = att.getAtt_subject();
                    if (info.getType() == CollectionInfo.TYPE_SUBJECT_CHAPTER) {
                        openChapter(subject);
                    } else {
                        openSubject(subject);
                    }
                }
            }
        }
    }

    private void openNote(String noteId) {
        Intent intent = new Intent(activity, NoteDetailActivity.class);
        intent.putExtra("noteId", noteId);
        intent.putExtra(IntentKeys.KEY_FROM, IntentKeys.FROM_COLLECTION);
        launchForResult(intent, REQUEST_CODE);
    }

    private void openTopic(CollectionInfo info) {
        Attachment attachment = info.getAttachment();
        if (attachment != null) {
            AttTopic topic = attachment.getAtt_topic();
            if (topic != null) {
                Intent intent = TopicDetailFragment.createIntent(activity, "" + topic.getAtt_group().getId(),
                        null, null, topic.getId(), 7);
                activity.startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data is ignored, so a screen that returns nothing leaves the list as it
        // was.
        if (requestCode == REQUEST_CODE && data != null) {
            CollectionInfo add = data.getParcelableExtra("add");
            if (add != null) {
                // A returned added entry is inserted at the top of the list.
                dataList.add(0, add);
            }
            String rm = data.getStringExtra("remove");
            // A remove id drops the first entry with that id. An update is only looked at when no
            // remove id came back, and it replaces the matching entry at the same position. An id
            // that matches no entry changes nothing.
            if (!TextUtils.isEmpty(rm)) {
                for (int i = 0; i < dataList.size(); i++) {
                    if (TextUtils.equals(rm, dataList.get(i).getId())) {
                        dataList.remove(i);
                        break;
                    }
                }
            } else {
                CollectionInfo info = data.getParcelableExtra("update");
                if (info != null) {
                    for (int i = 0; i < dataList.size(); i++) {
                        if (TextUtils.equals(info.getId(), dataList.get(i).getId())) {
                            dataList.remove(i);
                            dataList.add(i, info);
                            break;
                        }
                    }
                }
            }
            // When the changes above leave the list empty, the empty view is shown.
            if (dataList.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            }
            // Redraws the rows once, after all returned changes are applied.
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == searchBar) {
            // Search opens a separate activity that hosts its own CollectionListFragment, so this
            // list is not filtered in place.
            Intent intent = new Intent(activity, CollectionListSearchActivity.class);
            startActivity(intent);
        }
    }

    private void openSubject(AttSubject subject) {
        // Returns at once when ClickUtils.isFastClick() is true, and also when the subject or its
        // settings are missing.
        if (ClickUtils.isFastClick()) return;
        if (subject == null || subject.getSettings() == null) return;
        // Without both an aid and an app URL, the subject opens as a web page at its subject link;
        // when both are present, it opens as a resource built from the settings.
        if (StringUtils.isEmpty(subject.getSettings().getAid()) || StringUtils.isEmpty(subject.getSettings().getAppurl())) {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(subject.getSubjectLink());
            params.setTitle(subject.getSubjectTitle());
            int useClientTool = subject.getSettings().getUseClientTool();
            // A useClientTool value of 0 is sent as 2, and any other value passes through
            // unchanged, so 1 stays 1.
            params.setUseClientTool(useClientTool == 0 ? 2 : useClientTool);
            params.setShowCloseBtnOnForwardPage(1);
            Intent intent = new Intent(activity, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            activity.startActivityForResult(intent, REQUEST_CODE);
        } else {
            try {
                Resource resource = new Resource();
                resource.setCataName("专题");
                resource.setCataid("100000001");
                resource.setKey(subject.getSettings().getAid());
                // The settings are serialized and reparsed so that otherConfig, stored as text,
                // can be nested as a real JSON object or dropped when it is empty. For example,
                // text holding a JSON object becomes that object inside the content.
                String json = JsonHelper.getInstance().toJson(subject.getSettings());
                JSONObject content = new JSONObject(json);
                String otherConfig = subject.getSettings().getOtherConfig();
                if (StringUtils.isEmpty(otherConfig)) {
                    content.remove("otherConfig");
                } else {
                    JSONObject other = new JSONObject(otherConfig);
                    content.put("otherConfig", other);
                }
                resource.setContent(content.toString());
                new ResourceOpener(activity).open(resource);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openChapter(AttSubject subject) {
        // Unlike openSubject, a chapter always opens as a web page and passes useClientTool
        // through without mapping 0 to 2.
        if (ClickUtils.isFastClick()) return;
        if (subject == null || subject.getSettings() == null) return;
        WebViewerParams params = new WebViewerParams();
        params.setUrl(subject.getChapterLink());
        params.setTitle(subject.getChapterTitle());
        params.setUseClientTool(subject.getSettings().getUseClientTool());
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

}
