/*
 * Shows the emails of one folder in a pull-to-refresh list with swipe menus and keeps them in step
 * with a local database and the mail server. A pull-down or pull-up sets an OPERATION and a
 * pageIndex, then starts a background task. Results come back as listHandler messages whose codes
 * pick the next step: the server UID array, UID selection, mail fetching and finally a reload of
 * rows from the database. Swipe actions store the row index in selectedPosition and start one task
 * each; opHandler later applies the outcome to that index and records failed operations. Broadcast
 * intents apply single or batch changes by message number.
 */
package com.elnoren.email.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.activity.ChooseFolderActivity;
import com.elnoren.email.activity.EmailPullHomeActivity;
import com.elnoren.email.adapter.MailListAdapter;
import com.elnoren.email.bean.Email;
import com.elnoren.email.bean.MailOperation;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.AttachmentUploader;
import com.elnoren.email.dao.EmailRecordDao;
import com.elnoren.email.enums.SwipeMenuType;
import com.elnoren.email.pulltorefrsh.library.PullToRefreshSwipeMenuListView;
import com.elnoren.email.pulltorefrsh.library.swipemenu.bean.SwipeMenu;
import com.elnoren.email.pulltorefrsh.library.swipemenu.bean.SwipeMenuItem;
import com.elnoren.email.pulltorefrsh.library.xlistview.listener.IXListViewListener;
import com.elnoren.email.service.MailReceiver;
import com.elnoren.email.utils.AppContext;
import com.elnoren.email.utils.CollectionUtils;
import com.elnoren.email.utils.DialogUtils;
import com.elnoren.email.utils.LogUtils;
import com.elnoren.email.utils.PreferenceHelper;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.utils.StringUtils;
import com.elnoren.email.utils.ThreadUtils;
import com.elnoren.email.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements IXListViewListener so the list view calls onRefresh on pull-down and onLoadMore on
 * pull-up once bindViews has registered it.
 */
public class EmailPullFragment extends Fragment implements IXListViewListener{

    /**
     * Bundle key for the folder name; newInstance writes it and onCreate reads it into folderName.
     */
    public static final String ARG_TYPE = "type";
    /**
     * Database access object created in bindViews; every list query, UID check and read-flag
     * update here goes through it, so it must exist before initAdapter loads data.
     */
    AttachmentUploader mailDao;
    /**
     * Rows shown by the adapter; loadCurrentFolder may replace this list object, while other paths
     * clear or extend it in place and pass it to adapter.setData again.
     */
    List<Email> emails = new ArrayList<>();
    private PullToRefreshSwipeMenuListView listView;

    String folderName;
    /**
     * Set by onRefresh and onLoadMore and incremented by reloadAllMessages before it queries the
     * database; it starts at 0, so a reload with no earlier pull passes 1.
     */
    private int pageIndex;
    protected MailListAdapter adapter;
    private Activity activity;
    /**
     * Server UID array from the latest MSG_UIDS_LOADED message; the MSG_FETCH_PAGE branches and
     * loadNextPageDetails read it, so that message must arrive first.
     */
    private long[] uidList;
    private TextView emptyTipView;
    ListMessageHandler listHandler;
    OperationMessageHandler opHandler;
    /**
     * False while a pull refresh or load-more sync is running; set back to true when a sync ends
     * with nothing left to fetch, after a reload, or on an error.
     */
    private boolean isRefreshIdle = true;
    /**
     * Becomes false when onLoadMore finds no further local rows; MSG_REFRESH_DONE then reloads
     * from the database instead of fetching missing details.
     */
    private boolean hasMoreData = true;
    protected ProgressDialog loadingDialog;
    private static final String TAG = "EmailPullFragment.class";
    /**
     * Local rows appended by the latest onLoadMore; loadNextPageDetails uses its size to find
     * where the next UID slice starts.
     */
    private List<Email> pageEmails = new ArrayList<>();
    /**
     * refreshMessageById does nothing while this is true.
     */
    boolean isLoading;
    /**
     * True when the last UID slice taken held a multiple of PAGE_SIZE entries; it decides whether
     * the load-more footer is shown.
     */
    private boolean isFullPage = true;
    /**
     * Chooses how MSG_FETCH_PAGE picks UIDs: LOADMORE continues backwards through uidList, REFRESH
     * first looks for UIDs newer than the local ones.
     */
    private OPERATION operation = OPERATION.REFRESH;

    public AdapterView.OnItemClickListener itemClickListener = new MailItemClickListener(this);
    /**
     * Preferences store spConfigInfo, created in onCreate; its keys give the star, unread, inbox
     * and draft folder names that several methods compare with folderName.
     */
    PreferenceHelper prefs;

    //刷新指定位置邮件
    private void refreshMessageById(String messageId){
        // A messageId that is not in the list leaves selectedPosition at -1, so flag below is
        // negative and the method returns without touching the adapter.
        if(!isLoading){
            //获取当前列表中指定位置的下标值
            int selectedPosition = -1;
            for(int index=0;index<emails.size();index++){
                // getMessageId() is dereferenced for each row scanned, so rows before the match
                // must carry a non-null id.
                if(emails.get(index).getMessageId().equals(messageId)){
                    selectedPosition = index;
                    break;
                }
            }
            //邮件位于第一个可见项之前时不需要刷新
            int flag = selectedPosition - listView.getFirstVisiblePosition();
            // Only rows above the first visible one are skipped; rows below the visible area are
            // still re-read and updated.
            if(flag < 0){
                return;
            }

            if(adapter != null){
                try {
                    //根据messageId 重新查询数据库并更新当前列表中的数据
                    Email selectedEmail = mailDao.getEmailByMessageId(messageId);
                    // Replaces the row object at the same index, so the list and adapter keep
                    // their size; a database failure is only logged and the row stays as it was.
                    emails.set(selectedPosition,selectedEmail);
                    //调用adapter，只刷新对应位置的ListView项
                    adapter.updateItem(selectedPosition,selectedEmail);
                } catch (Exception e) {
                    LogUtils.error(TAG, Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Passing the folder name through arguments lets it survive fragment recreation, which a
     * constructor parameter would not.
     */
    public static EmailPullFragment newInstance(String type){
        EmailPullFragment fragment = new EmailPullFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE,type);
        fragment.setArguments(args);
        return fragment;
    }

    //执行下拉刷新的逻辑
    @Override
    public void onRefresh() {
        //重新加载当前文件夹的数据
        listView.stopLoadMore();
        // Removing before adding keeps at most one copy of this footer, since ListView accepts the
        // same footer more than once.
        if (isFullPage) {
            listView.removeFooterView(listView.getmFooterView());
            listView.addFooterView(listView.getmFooterView());
        }
        operation = OPERATION.REFRESH;
        // The reload adds one page to the pages already shown, so a refresh keeps their count.
        pageIndex = (emails.size() - 1) / AppConfig.PAGE_SIZE;
        isRefreshIdle = false;
        // Only starts the UID load; the list is redrawn later through listHandler messages.
        syncFromServer();
    }

    //执行上拉加载的逻辑
    @Override
    public void onLoadMore() {
        /**
         * 1、先从本地读取下一页的数据，判断下当前有没有下一页
         * 2、再与服务端同步
         */
        if (emails == null || emails.size() == 0) {
            // Load-more on an empty list is ignored before any indicator is stopped or state
            // changed.
            return;
        }
        listView.stopRefresh();
        isRefreshIdle = false;
        operation = OPERATION.LOADMORE;
        // Computed before this page is appended; 40 rows with PAGE_SIZE 20 give 2.
        pageIndex = emails.size() / AppConfig.PAGE_SIZE;
        try {
            pageEmails.clear();
            // The current row count is passed as the start, so rows already shown are not read
            // again.
            pageEmails.addAll(mailDao.getEmailsFrom(folderName, emails.size()));
            LogUtils.info(TAG, "pageListSize=== " + pageEmails.size());
            if (pageEmails.size() > 0) {
                hasMoreData = true;
                emails.addAll(pageEmails);
                // The local page is shown at once; the server sync below runs even when no local
                // page was found.
                adapter.setData(emails);
            } else {
                hasMoreData = false;
            }
            syncFromServer();
        } catch (Exception e) {
            LogUtils.error(TAG, "onLoadMore err== " + Log.getStackTraceString(e));
            // The stack trace goes to listHandler as MSG_ERROR, which stops both indicators and
            // closes the dialog.
            sendErrorMessage(Log.getStackTraceString(e));
        }
    }

    /**
     * Created with the default Handler constructor in initAdapter, so it runs on the main thread
     * and may touch views; each branch handles one step of the sync chain.
     */
    class ListMessageHandler extends Handler {
        WeakReference<Activity> activityRef;

        ListMessageHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AppConfig.MSG_UIDS_LOADED) {
                uidList = (long[]) msg.obj;
                // An empty server array ends the sync here; the no-more toast is skipped for the
                // star folder and when no rows are shown.
                if (uidList.length == 0) {
                    dismissLoadingDialog();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    if (!folderName.equals(prefs.getString("sp_star_folder_name")) && (emails != null &&
                            emails.size() != 0)) {
                        ToastUtils.show(AppContext.getContext(), ResourceUtils.getString(getHostActivity(), R.string.email_no_more_email));
                    }
                } else {
                    // A non-empty array goes to DeleteLocalMissingTask before anything is fetched.
                    syncMailsByUid(uidList);
                }
            } else if (msg.what == AppConfig.MSG_FETCH_PAGE) {
                if (operation == OPERATION.LOADMORE) {
                    loadNextPageDetails();
                } else {
                    // Refresh prefers UIDs above the newest local one; filterNewUids returns an
                    // empty array when the list is empty or no last UID is stored, so that case
                    // falls through to takePageUids.
                    long[] newAddUids = filterNewUids(uidList);
                    if (newAddUids != null && newAddUids.length > 0) {
                        fetchMailsByUid(newAddUids);
                    } else {
                        // Example with PAGE_SIZE 20 and 25 UIDs: the last 20 in reverse order,
                        // minus those already stored locally.
                        long[] pageUids = takePageUids(uidList);
                        if (pageUids != null && pageUids.length > 0) {
                            fetchMailsByUid(pageUids);
                        } else {
                            // Nothing left to fetch, so the refresh ends without reloading rows.
                            isRefreshIdle = true;
                            dismissLoadingDialog();
                            listView.stopRefresh();
                            listView.stopLoadMore();
                        }
                    }
                }
            } else if (msg.what == AppConfig.MSG_MAILS_RECEIVED) {
                // Unchecked cast; the sender must put a List<MailReceiver> in obj.
                List<MailReceiver> recivers = (List<MailReceiver>) msg.obj;
                if (!CollectionUtils.isEmpty(recivers)) {
                    processReceivedMails(recivers);
                } else {
                    isRefreshIdle = true;
                    hasMoreData = true;
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    // An empty result after a slice that was not full, during load-more, removes
                    // the footer and shows the no-more toast; hasMoreData is still set back to
                    // true above.
                    if (operation == OPERATION.LOADMORE && !isFullPage) {
                        listView.removeFooterView(listView.getmFooterView());
                        ToastUtils.show(AppContext.getContext(), ResourceUtils.getString(getHostActivity(), R.string.email_no_more_email));
                    }
                }
            } else if (msg.what == AppConfig.MSG_REFRESH_DONE) {
                dismissLoadingDialog();
                // With no rows, or no further local rows, the list is rebuilt from the database
                // now; otherwise rows that still lack details are filled in first.
                if (CollectionUtils.isEmpty(emails)) {
                    reloadAllMessages();
                } else {
                    if (!hasMoreData) {
                        reloadAllMessages();
                    } else {
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        // loadUnsyncedDetails posts MSG_LOCAL_LOADED when no row lacks details,
                        // and that branch also reloads.
                        loadUnsyncedDetails();
                    }
                }
            } else if (msg.what == AppConfig.MSG_LOCAL_LOADED) {
                dismissLoadingDialog();
                // A local reload resets hasMoreData so a later MSG_REFRESH_DONE takes the detail
                // path again.
                hasMoreData = true;
                LogUtils.info(TAG, "refresh local success");
                reloadAllMessages();
            } else if (msg.what == AppConfig.MSG_ERROR) {
                // The error path only restores idle state, the dialog and both indicators; the
                // list itself is left unchanged.
                isRefreshIdle = true;
                dismissLoadingDialog();
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }
    }

    //针对邮件的各种操作和事件处理
    class OperationMessageHandler extends Handler {
        WeakReference<Activity> activityRef;

        OperationMessageHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        //针对邮件的标星,标已读，删除操作，进行处理
        public void handleMessage(Message msg) {
            // Every reply first closes the loading dialog, whatever its code.
            super.handleMessage(msg);

            //点击操作停止之后，关闭进度框
            dismissLoadingDialog();
            //如果是刷新单个邮件的事件，则进行如下处理
            if (msg.what == AppConfig.MSG_REFRESH_MESSAGE) {
                //获取待刷新邮件的messageId值，进行相应处理
                String messageId = (String) msg.obj;
                // Re-reads one row by message id after a change made elsewhere.
                refreshMessageById(messageId);
            } else if (msg.what == AppConfig.MSG_DELETE_FAILED) {
                MailOperation delFMailOperation = (MailOperation) msg.obj;
                // The failed delete is stored with the current folder name, and the row is still
                // removed below, so the list shows the requested state either way.
                EmailRecordDao mailOperationRecordDao = new EmailRecordDao(getActivity());
                mailOperationRecordDao.saveOperation(delFMailOperation, folderName);
                //移除指定位置的邮件并刷新列表，注意位置可能已超出集合范围
                if(selectedPosition <= emails.size() -1){
                    emails.remove(selectedPosition);
                }
                adapter.notifyDataSetChanged();
                LogUtils.error(TAG, "delete failed");
            } else if (msg.what == AppConfig.MSG_DELETE_SUCCESS) {
                if(selectedPosition <= emails.size() -1){
                    emails.remove(selectedPosition);
                }
                adapter.notifyDataSetChanged();
            } else if (msg.what == AppConfig.MSG_MOVE_FAILED) {
                LogUtils.error(TAG, "move failed");
                //如果不是发信箱，移动操作失败了，发送广播检测
                if (!folderName.equalsIgnoreCase(AppConfig.FOLDER_SENT)) {
                    sendRefreshBroadcast();
                }
                MailOperation movFMailOperation = (MailOperation) msg.obj;
                EmailRecordDao mailOperationRecordDao = new EmailRecordDao(getActivity());
                //记录失败的移动操作
                mailOperationRecordDao.saveOperation(movFMailOperation, folderName);
                if(selectedPosition <= emails.size() -1){
                    //移除指定位置的邮件，进行适当处理，刷新列表
                    emails.remove(selectedPosition);
                }
                adapter.notifyDataSetChanged();
            } else if (msg.what == AppConfig.MSG_MOVE_SUCCESS) {
                //移除指定位置的邮件，进行适当处理，刷新列表
                if(selectedPosition <= emails.size() -1){
                    emails.remove(selectedPosition);
                }
                adapter.notifyDataSetChanged();
                // After a move the refresh broadcast goes out on both success and failure, except
                // from the sent folder.
                if (!folderName.equalsIgnoreCase(AppConfig.FOLDER_SENT)) {
                    sendRefreshBroadcast();
                }
            } else if (msg.what == AppConfig.MSG_SEEN_FAILED) {
                LogUtils.error(TAG, "have seen failed");
                MailOperation seenFiledMailOperation = (MailOperation) msg.obj;
                //记录失败的已读操作
                EmailRecordDao mailOperationRecordDao = new EmailRecordDao(getHostActivity());
                mailOperationRecordDao.saveOperation(seenFiledMailOperation, folderName);
                if(selectedPosition <= emails.size() -1){
                    // The row is marked seen even though the server call failed.
                    emails.get(selectedPosition).setSeen(true);
                }
                adapter.notifyDataSetChanged();
                dismissLoadingDialog();
            } else if (msg.what == AppConfig.MSG_SEEN_SUCCESS) {
                if(selectedPosition <= emails.size() -1){
                    //对邮件标记为已读状态
                    emails.get(selectedPosition).setSeen(true);
                }
                adapter.notifyDataSetChanged();
                dismissLoadingDialog();
            } else if (msg.what == AppConfig.MSG_UNSEEN_FAILED) {
                LogUtils.error(TAG, "seen failed");
                MailOperation unSeenFiledMailOperation = (MailOperation) msg.obj;
                //记录失败的操作
                EmailRecordDao unSeenFiledMailOperationRecordDao = new EmailRecordDao(getHostActivity());
                unSeenFiledMailOperationRecordDao.saveOperation(unSeenFiledMailOperation, folderName);
                if(selectedPosition <= emails.size() -1){
                    //对该封邮件重新标记为未读。
                    emails.get(selectedPosition).setSeen(false);
                }
                adapter.notifyDataSetChanged();
            } else if (msg.what == AppConfig.MSG_UNSEEN_SUCCESS) {
                if(selectedPosition <= emails.size() -1){
                    //对该封邮件重新标记为未读。
                    emails.get(selectedPosition).setSeen(false);
                }
                adapter.notifyDataSetChanged();
            } else if (msg.what == AppConfig.MSG_MARK_ALL_READ) {
                // Each shown row is first marked read in the database, then on the object itself.
                dismissLoadingDialog();
                for(Email email:emails){
                    mailDao.updateReadFlag(email, 1);
                }
                //清除所有未读标记
                for(int i = 0;i<emails.size();i++){
                    emails.get(i).setSeen(true);
                }
                //记录没有同步成功的操作
                if(msg.arg1 == 0){
                    // With arg1 equal to 0, obj must be a List<MailOperation>; null entries are
                    // skipped.
                    List<MailOperation> mailOperations = (List<MailOperation>) msg.obj;
                    if(!CollectionUtils.isEmpty(mailOperations)){
                        EmailRecordDao emailRecordDao = new EmailRecordDao(getHostActivity());
                        if(!CollectionUtils.isEmpty(mailOperations)) {
                            for (MailOperation mailOperation : mailOperations) {
                                if (mailOperation != null) {
                                    emailRecordDao.saveOperation(mailOperation, folderName);
                                }
                            }
                        }
                    }
                }

                //清空列表
                emails.clear();
                // The folder is left empty after mark-all-read; rows come back only on a later
                // reload.
                adapter.setData(emails);
                adapter.notifyDataSetChanged();
            }
        }
    }

    //筛选出比本地最后一封邮件uid大的新邮件uid
    private long[] filterNewUids(long[] uids) {
        List<Long> newUidList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(emails)) {
            String uid = mailDao.getLastUid(folderName);
            if (!TextUtils.isEmpty(uid)) {
                long lastUid = Long.parseLong(uid);
                if (uids != null && uids.length != 0) {
                    //过滤掉uid小于等于本地最后一封的uid，减少不必要的处理
                    for (long i : uids) {
                        if (i > lastUid) {
                            newUidList.add(i);
                        }
                    }
                }
            }
        }
        long[] newUid = new long[newUidList.size()];
        for (int i = 0, len = newUidList.size(); i < len; i++) {
            newUid[i] = newUidList.get(i);
        }
        return newUid;
    }

    //从数组末尾开始截取一页的uid数据
    private long[] takePageUids(long[] uids) {
        List<Long> pageUidList = new ArrayList<>();
        if (uids != null && uids.length != 0) {
            int len = uids.length;
            //从索引len-1开始倒序获取，直到取满一页
            for (int i = len - 1; i < len && i >= 0; i--) {
                if (pageUidList.size() < AppConfig.PAGE_SIZE) {
                    pageUidList.add(uids[i]);
                } else {
                    //已经取满一页，退出循环
                    break;
                }
            }
        }
        long[] pageUid = new long[pageUidList.size()];
        for (int i = 0, len = pageUidList.size(); i < len; i++) {
            pageUid[i] = pageUidList.get(i);
        }

        // Fullness is judged on the slice before stored UIDs are removed, so a full slice whose
        // UIDs are all stored locally still counts as full yet returns an empty array.
        if (pageUid.length > 0) {
            //判断是否满页获取
            isFullPage = (pageUid.length % AppConfig.PAGE_SIZE) == 0;
            //筛选其中并不存在于本地的uid数据
            pageUid = removeSyncedUids(pageUidList);
        } else {
            isFullPage = false;
        }
        return pageUid;
    }

    //移除本地已同步过的uid，返回剩余的uid值
    private long[] removeSyncedUids(List<Long> uids) {
        if (!CollectionUtils.isEmpty(uids)) {
            Iterator<Long> iterator = uids.iterator();
            while (iterator.hasNext()) {
                Long uidValue = iterator.next();
                //查询本地是否已存在此uid，如果存在则移除此项
                if (mailDao.hasUid(String.valueOf(uidValue),folderName)) {
                    iterator.remove();
                }
            }
        }
        //返回过滤后的uidList的数据
        long[] newUid = new long[uids.size()];
        for (int i = 0, len = uids.size(); i < len; i++) {
            newUid[i] = uids.get(i);
        }
        return newUid;
    }

    /**
     * Either posts MSG_LOCAL_LOADED at once or queues FetchMailByImapTask for the rows
     * getNoDetailEmails returns; a failure posts MSG_ERROR.
     */
    private void loadUnsyncedDetails() {
        try {
            LogUtils.error(TAG, "begin");
            List<Email> nullDetailList = mailDao.getNoDetailEmails(folderName);
            if (CollectionUtils.isEmpty(nullDetailList)) {
                //刷新整个列表
                listHandler.obtainMessage(AppConfig.MSG_LOCAL_LOADED).sendToTarget();
            } else {
                ThreadUtils.executeSerial(new FetchMailByImapTask(this,nullDetailList));
            }
        } catch (Exception e) {
            LogUtils.error(TAG, " err getDbNoDetailList== " + Log.getStackTraceString(e));
            sendErrorMessage(Log.getStackTraceString(e));
        }
    }

    private void sendRefreshBroadcast() {
        // isAdded guards getActivity(), which returns null once the fragment is detached.
        if (isAdded()) {
            getActivity().sendBroadcast(new Intent("com.elnoren.email.refresh.fragment"));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only this host type is kept; with any other host getHostActivity() stays null and the
        // calls made on it in onCreate and onCreateView throw NullPointerException.
        if (activity instanceof EmailPullHomeActivity) {
            this.activity = activity;
        }
    }

    public Activity getHostActivity() {
        return this.activity;
    }

    public boolean isListEmpty() {
        return CollectionUtils.isEmpty(emails);
    }

    /**
     * Star and unread folders are read from inbox data and have pull-refresh, load-more and the
     * footer turned off; any other folder loads by its own name. Exceptions are logged and leave
     * emails as it was.
     */
    private void loadCurrentFolder() {
        //星标文件夹和未读文件夹查询的是收件箱的数据
        try {
            if (folderName.equals(prefs.getString("sp_star_folder_name"))) {
                listView.setPullLoadEnable(false);
                listView.setPullRefreshEnable(false);
                isFullPage = false;
                listView.removeFooterView(listView.getmFooterView());
                emails = mailDao.getStarEmails(prefs.getString("sp_inbox_folder_name"));
            } else if (folderName.equals(prefs.getString("sp_no_read_folder_name"))) {
                listView.setPullLoadEnable(false);
                listView.setPullRefreshEnable(false);
                isFullPage = false;
                listView.removeFooterView(listView.getmFooterView());
                emails = mailDao.getUnreadEmails(prefs.getString("sp_inbox_folder_name"));
            } else {
                emails = mailDao.getEmails(folderName, 0, false);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, Log.getStackTraceString(e));
        }

        // 读取本地数据并填充
        if (!CollectionUtils.isEmpty(emails)) {
            adapter.setData(emails);
            adapter.notifyDataSetChanged();
            //不是整页加载的时候，不用显示上拉加载按钮
            if (isFullPage) {
                listView.removeFooterView(listView.getmFooterView());
                listView.addFooterView(listView.getmFooterView());
            } else {
                listView.removeFooterView(listView.getmFooterView());
            }
        } else if (!folderName.equals(AppConfig.FOLDER_ALL) && !folderName.equals(prefs.getString("sp_inbox_folder_name"))) {
            //本地为空时打开加载动画
            showLoadingDialog();
        } else if (folderName.equals(prefs.getString("sp_inbox_folder_name"))) {
            showLoadingDialog();
        }
    }

    //同步服务器上的uid列表
    private void syncFromServer() {
        // Every sync starts here, from loadFolderData, onRefresh and onLoadMore.
        ThreadUtils.execute(new LoadUnreadUidsTask(this));
    }

    //处理反向Uid邮件列表同步的处理
    private void syncMailsByUid(final long[] uids) {
        // Called only from MSG_UIDS_LOADED with a non-empty UID array.
        ThreadUtils.execute(new DeleteLocalMissingTask(this, uids));
    }

    private void fetchMailsByUid(final long[] uids) {
        // Called from the MSG_FETCH_PAGE branches; loadNextPageDetails may pass an empty array.
        ThreadUtils.execute(new FetchMailsByUidTask(this,uids));
    }

    //处理从服务端接收到的邮件
    private void processReceivedMails(final List<MailReceiver> receivedMails) {
        // Called only from MSG_MAILS_RECEIVED with a non-empty list.
        ThreadUtils.execute(new ProcessReceivedMailsTask(this,receivedMails));
    }

    /**
     * Clears and refills the list from the database with the next pageIndex, then resets both
     * indicators and the footer; isRefreshIdle becomes true only if no exception occurs.
     */
    private void reloadAllMessages() {
        try {
            //更新页面
            emails.clear();
            // onLoadMore sets pageIndex to emails.size() / PAGE_SIZE and onRefresh to the pages
            // shown less one, so 40 emails with a page size of 20 reload with pageIndex 3 or 2.
            pageIndex += 1;
            emails.addAll(mailDao.getEmails(folderName, pageIndex, true));
            // Rows flagged as envelopes are handed on after the refill and before the adapter
            // redraws.
            prefetchEnvelopes();
            adapter.setData(emails);
            adapter.notifyDataSetChanged();
            listView.stopRefresh();
            listView.stopLoadMore();
            if (isFullPage) {
                listView.removeFooterView(listView.getmFooterView());
                listView.addFooterView(listView.getmFooterView());
            } else {
                hasMoreData = true;
                listView.removeFooterView(listView.getmFooterView());
            }
            isRefreshIdle = true;
        } catch (Exception e1) {
            LogUtils.error(TAG, "refreshAllMsg err== " + Log.getStackTraceString(e1));
            // The localized message, not the stack trace, goes into MSG_ERROR.
            sendErrorMessage(e1.getLocalizedMessage());
        }
    }

    /**
     * Collects non-null rows whose isEnvelope() is true and queues one ReceiveMailTask for all of
     * them; nothing is queued when none match.
     */
    private void prefetchEnvelopes() {
        List<Email> mails = new ArrayList<>();
        if (!CollectionUtils.isEmpty(emails)) {
            for (Email mail : emails) {
                if (mail != null && mail.isEnvelope()) {
                    mails.add(mail);
                }
            }
        }
        if (mails.size() != 0) {
            ThreadUtils.executeSerial(new ReceiveMailTask(this,mails));
        }
    }

    /**
     * Posts MSG_ERROR with the text in obj; listHandler must already exist, which initAdapter
     * ensures.
     */
    void sendErrorMessage(String msg) {
        Message errorMsg = listHandler.obtainMessage(AppConfig.MSG_ERROR);
        errorMsg.obj = msg;
        errorMsg.sendToTarget();
    }

    /**
     * Continues load-more backwards through uidList. The rows present before this load-more,
     * emails.size() minus pageEmails.size(), are matched against the newest UIDs, so the next
     * slice ends just below them.
     */
    private void loadNextPageDetails() {
        // Example: 50 UIDs, 20 rows before and 20 local rows just appended give index = 50 - 40 +
        // 20 = 30.
        int index = uidList.length - emails.size() + pageEmails.size();
        ArrayList<Long> pUidList = new ArrayList<>();

        // Takes indices index - 1 down to max(index - PAGE_SIZE, 0); with PAGE_SIZE 20, index 30
        // gives 29 down to 10, index 5 gives 4 down to 0, and index 0 or less gives nothing.
        for (int i = index - 1, len = index - AppConfig.PAGE_SIZE > 0 ? index - AppConfig.PAGE_SIZE : 0; i >= len; i--) {
            pUidList.add(uidList[i]);
        }
        LogUtils.info(TAG, "maiTAg== " + index);

        long[] pUids = new long[pUidList.size()];
        for (int i = 0, len = pUidList.size(); i < len; i++) {
            pUids[i] = pUidList.get(i);
        }

        // As in takePageUids, fullness is judged before stored UIDs are removed.
        if (pUids.length > 0) {
            //每次上拉都需要加载
            isFullPage = (pUids.length % AppConfig.PAGE_SIZE) == 0;
            pUids = removeSyncedUids(pUidList);
        } else {
            isFullPage = false;
        }
        // The array is passed on even when it is empty.
        fetchMailsByUid(pUids);
    }

    /**
     * Besides finding views, creates mailDao, so it must run before initAdapter loads data.
     */
    private void bindViews(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.box_data_lv);
        emptyTipView = (TextView) view.findViewById(R.id.noDataTip_tv);
        listView.setEmptyView(emptyTipView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        mailDao = new AttachmentUploader(getHostActivity());
        listView.setOnScrollListener(new ScrollStateListener(this));
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the host as context and no parent, so container is not used.
        View rootView = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_email_base, null);
        bindViews(rootView);
        initAdapter();
        return rootView;
    }

    /**
     * Handlers are built before loadFolderData because the first sync and sendErrorMessage post to
     * listHandler; the adapter starts with the current emails list.
     */
    private void initAdapter() {
        opHandler = new OperationMessageHandler(getHostActivity());
        listHandler = new ListMessageHandler(getHostActivity());
        adapter = new MailListAdapter(getHostActivity(), emails, folderName);
        listView.removeFooterView(listView.getmFooterView());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        setupSwipeMenu();

        //如果是草稿，则设置特殊滑动效果
        if (folderName.equals(prefs.getString("sp_draft_folder_name"))) {
            // Replaces the menu creator and item-click listener set by setupSwipeMenu; the swipe
            // listener stays.
            setupDraftMenu();
        }

        //加载文件夹里面的邮件信息，不同的邮件类型对应的数据读取也是不一样的
        loadFolderData();
    }

    private void loadFolderData() {
        //加载列表,文件夹为星标文件夹时不与服务器同步
        loadCurrentFolder();
        if (!folderName.equals(prefs.getString("sp_star_folder_name"))) {
            syncFromServer();
        }
    }

    private void setupDraftMenu() {
        DataLoadedListener creator = new DataLoadedListener(this);
        // set creator
        listView.setMenuCreator(creator);
        // set menu item click listener
        listView.setOnMenuItemClickListener(new PageChangeListener(this));
    }

    private void setupSwipeMenu() {
        // step 1. create a MenuCreator
        MailSwipeMenuCreator creator = new MailSwipeMenuCreator(this);
        // set creator
        listView.setMenuCreator(creator);
        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuItemClickListener(this));
        listView.setOnSwipeListener(new SwipeListener(this));
    }

    /**
     * Does nothing when no dialog was created or it is already closed, so handler branches can
     * call it freely.
     */
    final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    //首次同步数据显示提示
    private void showLoadingDialog() {
        // Any dialog tracked by DialogUtils is closed first, then the new one is kept in
        // loadingDialog so dismissLoadingDialog can close it.
        if (isAdded()) {
            DialogUtils.dismiss();
            loadingDialog = DialogUtils.createLoadingDialog(getHostActivity(), ResourceUtils.getString(getHostActivity(), R.string.xlistview_header_hint_loading));
            loadingDialog.show();
        }
    }

    /**
     * Same as showLoadingDialog but with a message chosen by the caller.
     */
    private void showProgressDialog(String message) {
        if (isAdded()) {
            DialogUtils.dismiss();
            loadingDialog = DialogUtils.createLoadingDialog(getHostActivity(), message);
            loadingDialog.show();
        }
    }

    //标记已读和标记未读的菜单项
    public void addReadToggleItem(SwipeMenu menu, int type) {
        // create "open" item
        SwipeMenuItem openItem = new SwipeMenuItem(
                getHostActivity().getApplicationContext());
        // set item background
        openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
        // set item width
        openItem.setWidth(dpToPx(90));
        // set item title
        if (type == SwipeMenuType.READ.getType()) {
            // READ and UNREAD types get different titles; any other type adds the item with no
            // title.
            openItem.setTitle("\u6807\u4e3a\u672a\u8bfb");
        } else if (type == SwipeMenuType.UNREAD.getType()) {
            openItem.setTitle("\u6807\u4e3a\u5df2\u8bfb");
        }
        // set item title fontsize
        openItem.setTitleSize(18);
        // set item title font color
        openItem.setTitleColor(Color.WHITE);
        // add to menu
        menu.addMenuItem(openItem);
    }

    /**
     * Builds a 70 dp item with a white title of size 18 and appends it to the given menu.
     */
    public void addMoveItem(SwipeMenu menu) {
        SwipeMenuItem addItem = new SwipeMenuItem(
                getHostActivity().getApplicationContext());
        addItem.setBackground(new ColorDrawable(Color.parseColor("#65a5e5")));
        addItem.setWidth(dpToPx(70));
        addItem.setTitle("\u79fb\u52a8");
        addItem.setTitleSize(18);
        addItem.setTitleColor(Color.WHITE);
        menu.addMenuItem(addItem);
    }

    /**
     * Builds an 80 dp item with a white title of size 18 and appends it to the given menu.
     */
    public void addDeleteItem(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(
                getHostActivity().getApplicationContext());
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
        deleteItem.setWidth(dpToPx(80));
        deleteItem.setTitleSize(18);
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitle("\u5220\u9664");
        menu.addMenuItem(deleteItem);
    }

    /**
     * Example: on a screen with density 2.0, 90 dp gives 180 px; the cast drops any fraction.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    //标记已读
    public void markRead(int position) {
        //记录下读邮件操作的记录位置
        selectedPosition = position;
        //星标和未读文件夹的邮件按收件箱处理
        if (folderName.equals(prefs.getString("sp_star_folder_name"))) {
            // Reassigns the folderName field itself, so from here on the fragment treats the star
            // or unread folder as the inbox in every later call.
            folderName = prefs.getString("sp_inbox_folder_name");
        } else if (folderName.equals(prefs.getString("sp_no_read_folder_name"))) {
            folderName = prefs.getString("sp_inbox_folder_name");
        }
        // opHandler later applies the result to the row at selectedPosition.
        setSeenState(emails.get(position), folderName, opHandler);
    }

    /**
     * Mirrors markRead but clears the seen flag, with the same folder remapping.
     */
    public void markUnread(int position) {
        selectedPosition = position;
        if (folderName.equals(prefs.getString("sp_star_folder_name"))) {
            folderName = prefs.getString("sp_inbox_folder_name");
        } else if (folderName.equals(prefs.getString("sp_no_read_folder_name"))) {
            folderName = prefs.getString("sp_inbox_folder_name");
        }
        setUnseenState(emails.get(position), folderName, opHandler);
    }

    public void markAllRead() {
        // Does nothing on an empty list, so no dialog is shown then.
        if (!CollectionUtils.isEmpty(emails)) {
            showLoadingDialog();
            ThreadUtils.execute(new MarkAllReadTask(this));
        }
    }

    //移动邮件，开始移动
    public void startChooseFolder(int position) {
        // The chosen folder comes back in onActivityResult, which reads the row again through
        // selectedPosition.
        selectedPosition = position;
        //跳转到移动邮件二级选择列表中
        Intent intent = new Intent(getHostActivity(),
                ChooseFolderActivity.class);
        intent.putExtra("emailType", folderName);
        intent.putExtra("Position", position);
        // Request code 0 is the one onActivityResult checks.
        startActivityForResult(intent, 0);
    }

    //删除邮件
    public void deleteMail(int position) {
        selectedPosition = position;
        //星标和未读文件夹的邮件按收件箱处理
        if (folderName.equals(prefs.getString("sp_star_folder_name"))) {
            folderName = prefs.getString("sp_inbox_folder_name");
        } else if (folderName.equals(prefs.getString("sp_no_read_folder_name"))) {
            folderName = prefs.getString("sp_inbox_folder_name");
        }
        deleteMailOnServer(folderName, emails.get(position), opHandler);
    }

    /**
     * Builds a record with status 0 and the current time for the given row and type; hasAttachment
     * is stored as 1 or 0.
     */
    MailOperation createOperationRecord(Email email, int opType) {
        MailOperation mailOperationRecord = new MailOperation();
        mailOperationRecord.setTime(System.currentTimeMillis());
        mailOperationRecord.setStatus(0);
        mailOperationRecord.setMessageId(email.getMessageId());
        mailOperationRecord.setMsgUid(email.getMsgUID());
        //0为无附件,1为有附件
        mailOperationRecord.setHasAttachment(email.isHasAttachment() ? 1 : 0);
        mailOperationRecord.setType(opType);
        return mailOperationRecord;
    }

    //标记回收
    public void recycleMail(int position) {
        // Unlike deleteMail, the star and unread folders are not mapped to the inbox here.
        selectedPosition = position;
        deleteMailOnServer(folderName, emails.get(position), opHandler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //处理移动邮件的回调

        if ((requestCode == 0) && (resultCode == 1)) {
            //星标文件夹的邮件按收件箱处理
            if (folderName.equals(prefs.getString("sp_star_folder_name"))) {
                // Only the star folder is remapped here; the unread folder keeps its own name.
                folderName = prefs.getString("sp_inbox_folder_name");
            }
            //目标文件夹
            String targetFolder = data.getStringExtra("folderInfo");
            // data must carry folderInfo; the row comes from selectedPosition set in
            // startChooseFolder, so it must still be in range.
            moveMail(folderName, emails.get(selectedPosition),
                    targetFolder, opHandler);
        }
    }

    //发起移动邮件的请求
    public void moveMail(String mailFolder, final Email email, final String mailTargetFolder,
                         final Handler opHandler) {
        ThreadUtils.execute(new MoveMailTask(this,email,opHandler,mailFolder,mailTargetFolder));
    }

    //发起同步的请求
    public void setSeenState(final Email email,String mailFolder, final Handler opHandler) {
        ThreadUtils.execute(new MarkReadTask(this,email,opHandler,mailFolder));
    }

    //发起删除的请求
    public void deleteMailOnServer(String mailFolder, final Email email, final Handler opHandler) {
        ThreadUtils.execute(new DeleteMailTask(this,mailFolder,email,opHandler));
    }

    public void setUnseenState(final Email email, String mailFolder, final Handler opHandler) {
        ThreadUtils.execute(new ClearReadFlagTask(this,email,opHandler,mailFolder));
    }

    /**
     * Distinguishes the two user-started syncs in the MSG_FETCH_PAGE and MSG_MAILS_RECEIVED
     * branches.
     */
    public enum OPERATION {
        REFRESH, LOADMORE
    }
    /**
     * Row index of the latest swipe action; each opHandler branch applies its result to the index
     * held when the reply arrives, checking only the upper bound.
     */
    private int selectedPosition;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册广播，用来刷新当前的fragment内容信息
        registerRefreshReceiver();
        Bundle bundle = getArguments();
        if (prefs == null) {
            // Created only when missing, so the same helper is reused if onCreate runs again on
            // this instance.
            prefs = new PreferenceHelper(getHostActivity(), "spConfigInfo");
        }
        if (bundle != null) {
            folderName = bundle.getString(ARG_TYPE);
        }
    }


    /**
     * Registered in onCreate and unregistered in onDestroy against the same host.
     */
    private BroadcastReceiver refreshReceiver = new PullBroadcastReceiver(this);
    //注册广播用来进行逻辑的处理
    private void registerRefreshReceiver() {
        // Four actions; the receiver must be unregistered in onDestroy, or the host keeps a
        // reference to it.
        IntentFilter refreshReceiverFilter = new IntentFilter();
        refreshReceiverFilter.addAction("action_detail_refrsh_list");
        refreshReceiverFilter.addAction("action_batch_refrsh_list");
        refreshReceiverFilter.addAction("action_all_no_read");
        refreshReceiverFilter.addAction("action_reply_refresh_list");
        getHostActivity().registerReceiver(refreshReceiver, refreshReceiverFilter);
    }

    //注销广播
    @Override
    public void onDestroy() {
        //销毁进度条动画
        unregisterRefreshReceiver();
        dismissLoadingDialog();
        super.onDestroy();
    }

    private void unregisterRefreshReceiver() {
        IntentFilter refreshReceiverFilter = new IntentFilter();
        refreshReceiverFilter.addAction("action_detail_refrsh_list");
        refreshReceiverFilter.addAction("action_batch_refrsh_list");
        refreshReceiverFilter.addAction("action_all_no_read");
        refreshReceiverFilter.addAction("action_reply_refresh_list");
        getHostActivity().unregisterReceiver(refreshReceiver);
    }

    //处理单个邮件刷新的操作
    void handleSingleRefresh(Intent intent) {
        //获取邮件的操作标记和邮件编号,根据其进行相应的列表邮件状态刷新
        String reFreshOperation = intent.getStringExtra("refreshType");
        // -1 marks a missing extra; both extras must be present for any change.
        int messageNum = intent.getIntExtra("messageNum", -1);
        if (!StringUtils.isEmpty(reFreshOperation)&&messageNum!=-1) {
            applySingleChange(reFreshOperation,messageNum);
        }
    }


    //处理单独一封邮件对应的操作
    void applySingleChange(String refreshType,int messageNum){
        //根据messageNum值刷新emails集合，并通知adpter刷新fragment中的列表
        if(!CollectionUtils.isEmpty(emails)){
            for(int i = 0;i<emails.size();i++){
                // Every row with the matching number is changed, not just the first.
                if(emails.get(i).getMessageNum() == messageNum){
                    if(refreshType.equals("action_refrsh_marked")){
                        //标星
                        emails.get(i).setStar(true);
                    }else if(refreshType.equals("action_refrsh_unmarked")){
                        //取消标星
                        emails.get(i).setStar(false);
                    }else if(refreshType.equals("action_refrsh_deleted")){
                        //被删除
                        emails.remove(i);
                        // Steps back after a removal so the row that moved into index i is checked
                        // too.
                        i--;
                    }
                    else if(refreshType.equals("action_refrsh_read")){
                        //被阅读
                        emails.get(i).setSeen(true);
                    }else if(refreshType.equals("action_reply_refresh_list")){
                        //被回复
                        emails.get(i).setReplysign(true);
                    }
                }
            }

            //通知adapter刷新指定数据
            adapter.setData(emails);
            // Unknown refresh types change nothing but still redraw the list.
            adapter.notifyDataSetChanged();
        }
    }

    //处理批量刷新的操作，这里使用MessageNum集合方式
    //批量操作分为批量删除、标星、标记已读
    void dispatchBatchRefresh(Intent intent) {
        //获取批量刷新的动作标记
        String batchOption = intent.getStringExtra("refreshTypeBatchCall");
        // Both extras must be present, and options other than the three below are ignored.
        ArrayList<Integer> messageNumList = intent.getIntegerArrayListExtra("messageNumList");
        if(!StringUtils.isEmpty(batchOption)&&!CollectionUtils.isEmpty(messageNumList)){
            if(batchOption.equals("action_batch_marked")){
                //从列表中筛选出指定的messageNum对应的列表项，进行批量标记
                applyBatchChange("action_batch_marked",messageNumList);
            }else if(batchOption.equals("action_batch_deleted")){
                //批量删除，从列表中筛选出指定的messageNum对应的列表项，进行批量删除
                applyBatchChange("action_batch_deleted",messageNumList);
            }else if(batchOption.equals("action_batch_read")){
                //批量阅读，从列表中筛选出指定的messageNum对应的列表项，进行批量阅读
                applyBatchChange("action_batch_read",messageNumList);
            }
        }
    }

    //处理批量邮件的状态刷新
    private void applyBatchChange(String batchOption,ArrayList<Integer> messageNumList){
        //刷新列表对应的数据
        if(!CollectionUtils.isEmpty(emails)&&!CollectionUtils.isEmpty(messageNumList)){
            // Outer loop over numbers and inner loop over rows, so the cost grows with their
            // product.
            for(int i = 0;i<messageNumList.size();i++){
                for(int j = 0;j<emails.size();j++){
                    if(emails.get(j).getMessageNum() == messageNumList.get(i)){
                        if(batchOption.equals("action_batch_marked")){
                            //标星
                            emails.get(j).setStar(true);
                        }else if(batchOption.equals("action_batch_deleted")){
                            //批量删除
                            emails.remove(j);
                            // Deletion removes only the first row matching each number; starring
                            // and reading change every match.
                            break;
                        }
                        else if(batchOption.equals("action_batch_read")){
                            //批量阅读
                            emails.get(j).setSeen(true);
                            // Reading also writes the flag to the database, which starring does
                            // not.
                            mailDao.updateReadFlag(emails.get(j), 1);
                        }
                    }
                }
            }
            //通知adapter刷新指定数据
            adapter.setData(emails);
            adapter.notifyDataSetChanged();
        }
    }
}
