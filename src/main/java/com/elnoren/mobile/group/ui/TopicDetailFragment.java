/*
 * Drives a topic screen built on a ListView, with a header for the topic, one row per reply and a
 * footer for paging. onActivityCreated registers the network receiver and calls refresh, which
 * loads the topic and then has ReplyPageLoader load reply page 1. Further pages come from footer
 * taps. Many small helper classes receive this fragment and call back into its package-private
 * fields and methods. refresh first runs after onCreateView has built every view those callbacks
 * touch. onDestroy unregisters the receiver, unbinds the cloud service and drops queued handler
 * work.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.BaseFragment;
import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.core.widget.CustomDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.collection.api.CollectionApi;
import com.elnoren.mobile.collection.bean.CollectionInfo;
import com.elnoren.mobile.group.AttTopic;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.NetWorkChangeReceiver;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.resource.ResourceHelper;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.gartetor.common.JsonHelper;
import com.gartetor.task.TDataTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * One topic of a group: its header (group, body, attachments), its replies page by page, the reply
 * input, the collect button and the resource's save buttons.
 */
public class TopicDetailFragment extends BaseFragment {
    /**
     * Live-id collectors are posted here after each load. onDestroy clears it so none run after
     * the fragment is gone.
     */
    final Handler handler = new Handler();
    /** Reports "add" or "remove" to the screen that opened the topic. */
    final Intent resultIntent = new Intent();
    /**
     * Kept as a string because createIntent stores the int id as text. Every URL, parameter and
     * collection call here uses this form.
     */
    String topicId;
    Group groupInfo;
    /**
     * Starts as the passed-in topic, possibly null, and is replaced by the loaded one in
     * onTopicLoaded.
     */
    Topic topic;
    /** The topic as loaded from the server, with its body and attachments. */
    Topic topicBody;

    ListView listView;
    TopicReplyAdapter adapter;
    /**
     * The adapter is built on this same list object, so the list is only cleared and refilled in
     * place, each time followed by notifyDataSetChanged.
     */
    final List<TopicReply> replies = new ArrayList<>();
    ReplyPageLoader pagingLoader;
    TopicRefreshHelper refreshHelper;
    TopicHeaderHolder headerHolder;
    TopicFooterHolder footerHolder;
    final LiveIdHandler liveIdHandler = new LiveIdHandler();
    FlowerLoader flowerLoader;
    /** The first visible row from which the scroll-to-top button shows. */
    int scrollThreshold = 10;
    View scrollTopButton;

    TextView collectButton;
    View progressView;
    View collectProgress;
    private boolean collected;
    ResourceCloudService.CloudBinder cloudService;
    final ResourceHelper.CollectListener downloadSource = new ResourceDownloadCallback(this);
    final ResourceHelper.LoadListener openSource = new ResourceLoadCallback(this);
    /**
     * Bound in onCreate and unbound in onDestroy, and the same connection object must be used for
     * both calls.
     */
    private final ResourceServiceConnection serviceConnection = new ResourceServiceConnection(this);
    private final NetWorkChangeReceiver networkReceiver = new NetWorkChangeReceiver(new NetworkChangeRefresher(this));

    private View replyPanel;
    private View inputPanel;
    private EditText etReply;
    /**
     * null while replying to the topic itself. openInput sets it and closeInput clears it, and its
     * id is sent as toId.
     */
    private TopicReply replyTarget;
    /**
     * Set by confirmDelete and read by deleteReply once the dialog is confirmed.
     */
    private String deleteId;

    /**
     * Opens the topic through FragmentContainerActivity. groupInfo and topic may be null; the
     * topic is then loaded by id.
     */
    public static Intent createIntent(Context context, String groupId, Group groupInfo, Topic topic, int topicId, int from) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra("fragment", TopicDetailFragment.class.getName());
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupInfo", groupInfo);
        intent.putExtra("topic", topic);
        // Stored as a string because onCreate reads it from the arguments with getString.
        intent.putExtra("topicId", "" + topicId);
        intent.putExtra("from", from);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        topicId = args.getString("topicId");
        groupInfo = args.getParcelable("groupInfo");
        topic = args.getParcelable("topic");
        flowerLoader = new FlowerLoader(activity, new TopicAdapterRefresher(this));
        pagingLoader = new ReplyPageLoader(this);
        // Binding is asynchronous: the service arrives later through serviceConnection, and
        // BIND_AUTO_CREATE creates it if it is not running.
        activity.bindService(new Intent(activity, ResourceCloudService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_detail, container, false);
        listView = view.findViewById(R.id.lvReplies);
        // Header and footer get listView as parent only for layout params. With attachToRoot
        // false, adding them is left to addHeaderView and addFooterView.
        View header = inflater.inflate(R.layout.header_topic_detail, listView, false);
        View footer = inflater.inflate(R.layout.footer_topic_detail, listView, false);
        // Added before setAdapter, which list views on older platforms require for header and
        // footer views.
        listView.addHeaderView(header);
        listView.addFooterView(footer);
        // The header holder also sets this fragment's collectProgress, so it must be created
        // before anything uses that field.
        headerHolder = new TopicHeaderHolder(this, header);
        footerHolder = new TopicFooterHolder(this, footer);
        adapter = new TopicReplyAdapter(activity, replies, new ReplyActionListener(this));
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new TopicListScrollListener(this));
        // Pull-to-refresh goes through ListRefreshCallback. refresh and ReplyPageLoader call
        // onRefreshComplete on refreshHelper when a load ends.
        refreshHelper = new TopicRefreshHelper(view.findViewById(R.id.srlRefresh), new ListRefreshCallback(this));
        scrollTopButton = view.findViewById(R.id.btnScrollTop);
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setSelection(0) jumps to the header row at the very top. The button is hidden at
                // once rather than waiting for a scroll event.
                listView.setSelection(0);
                scrollTopButton.setVisibility(View.GONE);
            }
        });
        collectButton = view.findViewById(R.id.btnCollect);
        progressView = view.findViewById(R.id.pbWait);
        replyPanel = view.findViewById(R.id.tvReplyPanel);
        new ReplyPanelHolder(this, replyPanel);
        inputPanel = view.findViewById(R.id.llReplyInput);
        etReply = view.findViewById(R.id.etReply);
        new SendHolder(this, view.findViewById(R.id.btnSend));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The same intent gets "add" or "remove" later, so the opener reads them when this closes.
        activity.setResult(Activity.RESULT_OK, resultIntent);
        // NetworkChangeRefresher, given this fragment, is called on each connectivity broadcast.
        // This action is sticky, so one may arrive right after registering.
        activity.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs here rather than in onCreate because its callbacks use the views and holders built
        // in onCreateView.
        refresh();
    }

    @Override
    public void onDestroy() {
        activity.unregisterReceiver(networkReceiver);
        activity.unbindService(serviceConnection);
        // Drops pending live-id collectors so they do not run against a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Loads the topic again, then its replies from the first page. */
    void refresh() {
        // Only the failure path stops the refresh indicator here. On success, onTopicLoaded hands
        // over to pagingLoader, whose callback stops it after the first reply page.
        new TDataTask<>(activity, ApiUrls.getTopicDetailUrl(topicId), Topic.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object obj) {
                TData<Topic> data = (TData<Topic>) obj;
                if (data.getResult() == 1) {
                    onTopicLoaded(data.getData());
                } else {
                    ToastUtil.showToast(activity, data.getErrorMsg());
                    refreshHelper.onRefreshComplete();
                }
            }
        }).execute();
    }

    private void onTopicLoaded(Topic loaded) {
        topic = loaded;
        // topic and topicBody point to the same loaded object. topicBody is what collecting and
        // the resource are built from.
        topicBody = loaded;
        // A passed-in groupInfo is kept when the loaded topic carries no group, so groupInfo can
        // still be null if neither had one.
        if (loaded.getGroup() != null) {
            groupInfo = loaded.getGroup();
        }
        headerHolder.bind(loaded);
        // Posted rather than run at once, so collection happens after this callback and the header
        // binding finish.
        handler.post(new TopicLiveIdCollector(this, loaded));
        syncCollectState();
        // Replies are reloaded only after the topic arrives, so a failed topic load leaves the old
        // replies on screen.
        pagingLoader.refresh();
    }

    void onRepliesLoaded(List<TopicReply> list, boolean firstPage) {
        // Page 1 replaces what was shown, so a refresh does not duplicate rows. Later pages
        // append.
        if (firstPage) {
            replies.clear();
        }
        replies.addAll(list);
        adapter.notifyDataSetChanged();
        handler.post(new ReplyLiveIdCollector(this, list));
        // A set, so each writer's id goes to flowerLoader once per page. For example, three
        // replies by the same user give one id.
        Set<Integer> uids = new HashSet<>();
        for (TopicReply reply : list) {
            uids.add(reply.getCreater_id());
        }
        flowerLoader.load(uids);
    }

    // Collect state

    boolean isCollected() {
        return collected;
    }

    /** Asks the server whether the topic is collected; CollectionQueryTask applies the answer. */
    void syncCollectState() {
        CollectionApi.getInstance(activity).loadCollections(CollectionInfo.TYPE_TOPIC, topicId, new CollectionQueryTask(this));
    }

    /**
     * The click listener is rebuilt on every change so it carries the current state and collection
     * item id. That id is what a later removal passes to deleteItem.
     */
    void updateCollectState(boolean collected, String id) {
        this.collected = collected;
        collectButton.setEnabled(true);
        collectButton.setText(collected ? R.string.topic_collected : R.string.topic_collect);
        collectButton.setOnClickListener(new CollectionToggleListener(this, collected, id));
    }

    void toggleCollect(boolean collected, String id) {
        // Removing asks for confirmation first and passes the item id on through
        // DeleteConfirmListener. Adding starts at once.
        if (collected) {
            new CustomDialog(activity).setMessage(getString(R.string.topic_uncollect_confirm))
                    .setPositiveButton(android.R.string.ok, new DeleteConfirmListener(this, id))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            progressView.setVisibility(View.VISIBLE);
            CollectionInfo info = new CollectionInfo();
            // topicAttachment dereferences the topic, so collecting must only happen after
            // onTopicLoaded has set topicBody.
            info.setAttachment(topicAttachment(groupInfo, topicBody));
            CollectionApi.getInstance(activity).addCollection(info, new CollectionAddTask(this, info));
        }
    }

    /** Removes the collection item with this id. */
    void deleteItem(String itemId) {
        // The wait indicator shows while the removal runs. CollectionRemoveTask is given the item
        // id.
        progressView.setVisibility(View.VISIBLE);
        CollectionApi.getInstance(activity).cancelCollection(itemId, new CollectionRemoveTask(this, itemId));
    }

    /**
     * Wraps id, title, body and group in an AttTopic inside an Attachment of type 1. Collecting
     * and buildResource both use this same shape.
     */
    private static Attachment topicAttachment(Group group, Topic topic) {
        AttTopic attTopic = new AttTopic();
        attTopic.setId(topic.getId());
        attTopic.setTitle(topic.getTitle());
        attTopic.setContent(topic.getContent());
        attTopic.setAtt_group(group);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(1);
        attachment.setAtt_topic(attTopic);
        return attachment;
    }

    /** The topic as a resource; its content is the JSON of the topic's attachment. */
    Resource buildResource(Group group, Topic topic) {
        Resource resource = new Resource();
        resource.setCataName(getString(R.string.topic_cata_name));
        resource.setKey("" + topic.getId());
        resource.setContent(JsonHelper.getInstance().toJson(topicAttachment(group, topic)));
        return resource;
    }

    // Replies

    void onReplyClick() {
        // A null target makes the next send a reply to the topic itself.
        openInput(null, getString(R.string.topic_reply_hint));
    }

    void replyTo(TopicReply reply, TopicReply target) {
        openInput(target, getString(R.string.topic_reply_hint_to, target.getCreater_name()));
    }

    /**
     * Swaps the reply bar for the input box, and closeInput does the reverse, so after either call
     * exactly one of the two is visible.
     */
    private void openInput(TopicReply target, String hint) {
        replyTarget = target;
        replyPanel.setVisibility(View.GONE);
        inputPanel.setVisibility(View.VISIBLE);
        etReply.setHint(hint);
        etReply.requestFocus();
    }

    private void closeInput() {
        replyTarget = null;
        inputPanel.setVisibility(View.GONE);
        replyPanel.setVisibility(View.VISIBLE);
    }

    /**
     * A tap on any reply row while typing closes the input and forgets the target. The typed text
     * stays in etReply.
     */
    void onReplyItemClick(TopicReply topicReply) {
        if (inputPanel.getVisibility() == View.VISIBLE) {
            closeInput();
        }
    }

    /** Posts the typed reply; once the last page is loaded it goes to the end of the list. */
    void sendTopic() {
        // The text is trimmed before the check, so a blank or whitespace-only reply is refused
        // without a request.
        String content = etReply.getText().toString().trim();
        if (content.isEmpty()) {
            ToastUtil.showToast(activity, R.string.topic_reply_empty);
            return;
        }
        new TDataTask<>(activity, ApiUrls.getReplyTopicUrl(), ApiUrls.buildParams(
                new String[]{"topicId", "uid", "content", "toId"},
                new Object[]{topicId, ApiUrls.getUserId(activity), content, replyTarget == null ? "" : replyTarget.getId()}),
                TopicReply.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object obj) {
                TData<TopicReply> data = (TData<TopicReply>) obj;
                if (data.getResult() == 1) {
                    // The input is emptied and closed only on success, so a failed send keeps the
                    // typed text.
                    etReply.setText("");
                    closeInput();
                    // The new reply is appended only when no further page is pending. Otherwise it
                    // belongs to a page not yet loaded and will arrive with that page, and adding
                    // it now would show it twice.
                    if (!pagingLoader.hasMore()) {
                        replies.add(data.getData());
                        adapter.notifyDataSetChanged();
                        // replies.size() - 1 is the new reply's index in the list, for example 4
                        // when there are now 5 replies. ListScrollHolder posts the move so it runs
                        // after layout.
                        new ListScrollHolder(TopicDetailFragment.this).scrollTo(replies.size() - 1);
                    }
                } else {
                    ToastUtil.showToast(activity, data.getErrorMsg());
                }
            }
        }).execute();
    }

    void showReplyMenu(final TopicReply reply) {
        // Compares the current user id with the reply writer's id turned into text. For example,
        // writer 42 matches only the string "42".
        final boolean own = ApiUrls.getUserId(activity).equals("" + reply.getCreater_id());
        // Own replies get two items and others only one, so which 1 can only mean delete.
        String[] items = own ? new String[]{getString(R.string.topic_reply), getString(R.string.topic_delete)}
                : new String[]{getString(R.string.topic_reply)};
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // reply is passed as both arguments, so the answer targets this reply and the
                    // hint names its writer.
                    replyTo(reply, reply);
                } else {
                    confirmDelete("reply", reply.getId());
                }
            }
        }).show();
    }

    /** Only replies are deleted here, whatever the type. */
    void confirmDelete(String type, String id) {
        // The id is parked in deleteId because the dialog's confirm path only reaches this
        // fragment.
        deleteId = id;
        new DeleteDialogHolder(this).show();
    }

    void deleteReply() {
        // Copied now so the callback removes the reply that was asked for, even if deleteId
        // changes while the request runs.
        final String id = deleteId;
        new TDataTask<>(activity, ApiUrls.getDeleteReplyUrl(id), String.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object obj) {
                TData data = (TData) obj;
                if (data.getResult() == 1) {
                    // Removes every row whose id matches, not just the first. The iterator's
                    // remove avoids a ConcurrentModificationException.
                    for (Iterator<TopicReply> it = replies.iterator(); it.hasNext(); ) {
                        if (id.equals(it.next().getId())) {
                            it.remove();
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(activity, data.getErrorMsg());
                }
            }
        }).execute();
    }

    void onFooterClick() {
        // Only starts a page when nothing is loading and more pages exist.
        if (pagingLoader.getState() == 0 && pagingLoader.hasMore()) {
            pagingLoader.loadMore();
        }
    }

    // Users

    void onInfoClick() {
        // Before the topic loads, and when none was passed in, topic is null and the tap does
        // nothing.
        if (topic != null) {
            openUser("" + topic.getCreater_id(), false);
        }
    }

    void onUserClick(String userId) {
        openUser(userId, false);
    }

    void openUser(String uid, boolean showUnit) {
        Intent intent = new Intent(activity, LoginInfoActivity.class);
        intent.putExtra("uid", uid);
        // showUnit travels as 1 or 0, not as a boolean extra. onInfoClick and onUserClick both
        // pass false, giving 0.
        intent.putExtra("showUnit", showUnit ? 1 : 0);
        startActivity(intent);
    }

    // Holders of the screen's parts

    /** The topic's header: group, title, writer, body, attachments and the action buttons. */
    static class TopicHeaderHolder {
        final TopicDetailFragment fragment;
        private final TextView tvGroup;
        private final TextView tvTitle;
        private final TextView tvAuthor;
        private final TextView tvContent;
        private final LinearLayout llAttachments;
        private final View btnOpen;

        TopicHeaderHolder(TopicDetailFragment fragment, View header) {
            this.fragment = fragment;
            tvGroup = header.findViewById(R.id.tvGroupName);
            tvTitle = header.findViewById(R.id.tvTopicTitle);
            tvAuthor = header.findViewById(R.id.tvAuthor);
            tvContent = header.findViewById(R.id.tvTopicContent);
            llAttachments = header.findViewById(R.id.llAttachments);
            btnOpen = header.findViewById(R.id.btnOpen);
            // Sets the fragment's collectProgress, since that spinner lives in the header layout.
            fragment.collectProgress = header.findViewById(R.id.pbCollect);
            tvGroup.setOnClickListener(new GroupInfoClickListener(fragment));
            tvAuthor.setOnClickListener(new HeaderClickListener(this));
            header.findViewById(R.id.btnSearch).setOnClickListener(new TopicSearchClickListener(fragment));
            header.findViewById(R.id.btnDownload).setOnClickListener(new ResourceDownloadClickListener(fragment));
            new ReplyHolder(fragment, header.findViewById(R.id.btnReply));
        }

        void bind(Topic topic) {
            // The group label comes from the topic, not from groupInfo, so it is blank when the
            // loaded topic has no group.
            tvGroup.setText(topic.getGroup() == null ? "" : topic.getGroup().getName());
            tvTitle.setText(topic.getTitle());
            tvAuthor.setText(topic.getCreater_name());
            tvContent.setText(topic.getContent());
            // Cleared first because bind runs on every refresh. Without this, attachments would be
            // listed once more each time.
            llAttachments.removeAllViews();
            if (topic.getAttachment() != null) {
                for (Attachment attachment : topic.getAttachment()) {
                    TextView tv = new TextView(fragment.activity);
                    tv.setText(label(attachment));
                    llAttachments.addView(tv);
                }
            }
            // The open button's listener is rebuilt on each bind, with a resource made from the
            // current groupInfo and topicBody. onTopicLoaded sets topicBody before calling bind,
            // so it is not null here.
            btnOpen.setOnClickListener(new ResourceOpenListener(fragment, fragment.buildResource(fragment.groupInfo, fragment.topicBody)));
        }

        /**
         * Picks the first attachment kind present, checked in the order chat course, topic, note,
         * subject, and gives an empty label when none is present. Example: an attachment holding
         * both a note and a subject is labelled with the note's title.
         */
        private static String label(Attachment attachment) {
            if (attachment.getAtt_chat_course() != null) {
                return attachment.getAtt_chat_course().getTitle();
            }
            if (attachment.getAtt_topic() != null) {
                return attachment.getAtt_topic().getTitle();
            }
            if (attachment.getAtt_note() != null) {
                return attachment.getAtt_note().getTitle();
            }
            return attachment.getAtt_subject() != null ? attachment.getAtt_subject().getSubjectTitle() : "";
        }
    }

    /** The list's footer: loads the next page on a tap and tells the paging state. */
    static class TopicFooterHolder {
        final TopicDetailFragment fragment;
        private final TextView tvFooter;

        TopicFooterHolder(TopicDetailFragment fragment, View footer) {
            this.fragment = fragment;
            // The footer layout's root must itself be a TextView, or this cast fails.
            this.tvFooter = (TextView) footer;
            footer.setOnClickListener(new FooterClickListener(this));
        }

        /**
         * Loading takes priority: while state is non-zero the footer shows the loading text, and
         * otherwise hasMore picks load-more or no-more. Example: state 0 with hasMore false shows
         * the no-more text.
         */
        void update() {
            ReplyPageLoader loader = fragment.pagingLoader;
            tvFooter.setText(loader.getState() != 0 ? R.string.topic_loading
                    : loader.hasMore() ? R.string.topic_load_more : R.string.topic_no_more);
        }
    }

    /** The reply button in the header. */
    static class ReplyHolder {
        final TopicDetailFragment fragment;

        ReplyHolder(TopicDetailFragment fragment, View button) {
            this.fragment = fragment;
            button.setOnClickListener(new ReplyClickListener(this));
        }
    }

    /** The reply bar under the list, shown while the input is closed. */
    static class ReplyPanelHolder {
        final TopicDetailFragment fragment;

        ReplyPanelHolder(TopicDetailFragment fragment, View panel) {
            this.fragment = fragment;
            panel.setOnClickListener(new ReplyPanelClickListener(this));
        }
    }

    /** The send button of the reply input. */
    static class SendHolder {
        final TopicDetailFragment fragment;

        SendHolder(TopicDetailFragment fragment, View button) {
            this.fragment = fragment;
            button.setOnClickListener(new SendClickListener(this));
        }
    }

    /** Asks before a reply is deleted. */
    static class DeleteDialogHolder {
        final TopicDetailFragment fragment;

        DeleteDialogHolder(TopicDetailFragment fragment) {
            this.fragment = fragment;
        }

        void show() {
            CustomDialog dialog = new CustomDialog(fragment.activity);
            // Confirm goes through DialogConfirmListener and cancel through DialogDismissListener,
            // which is also handed the dialog itself.
            dialog.setMessage(fragment.getString(R.string.topic_delete_reply_confirm))
                    .setPositiveButton(android.R.string.ok, new DialogConfirmListener(this))
                    .setNegativeButton(android.R.string.cancel, new DialogDismissListener(this, dialog))
                    .show();
        }
    }

    /** Scrolls the list to a reply once the list has laid out its rows. */
    static class ListScrollHolder {
        final TopicDetailFragment fragment;

        ListScrollHolder(TopicDetailFragment fragment) {
            this.fragment = fragment;
        }

        void scrollTo(int position) {
            fragment.listView.post(new ScrollToPositionRunnable(this, position));
        }
    }
}
