/*
 * Shows a live room's chat: it joins the room, loads history in pages of PAGE_SIZE, appends
 * incoming and sent messages, and sends typed text. Network work runs off the main thread, with
 * ConnectRoomTask and LoadMessagesTask on their own threads and the connection check on a
 * three-thread pool, and their results come back through IncomingHandler, the only path by which
 * messageList changes. Messages from the chat client go into pendingQueue, which
 * MessageQueueWorker turns into handler messages. onDestroy tears this down: handler messages,
 * receiver, delegate, worker, room and pool.
 */
package com.elnoren.mobile.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.core.BaseFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatClientHolder;
import com.gartetor.refresh.PullToRefreshBase;
import com.gartetor.refresh.PullToRefreshListView;
import com.gartetor.util.ToastUtil;
import com.seldeto.cxim.CXIMDefines;
import com.seldeto.cxim.CXIMMessage;
import com.seldeto.cxim.listener.MessageListener;
import com.seldeto.cxim.messageBody.CXIMTextMessageBody;
import com.seldeto.cxim.room.CXIMChatRoom;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class LiveChatFragment extends BaseFragment implements MessageListener {
    static final String TAG = LiveChatFragment.class.getSimpleName();
    /**
     * Number of messages asked for per LoadNumbersOfMessages call.
     */
    static final int PAGE_SIZE = 20;
    /**
     * These what codes are only compared in IncomingHandler.handleMessage and must stay distinct.
     */
    final static int MSG_ENTERROOM_SUCCESS = 1;
    final static int MSG_RECV_MESSAGE = 2;
    final static int MSG_JOIN_ROOM_ERROR = 3;
    final static int MSG_RECV_MESSAGE_LIST = 5;                  // 加载聊天的初始消息列表
    final static int MSG_RECV_OLDER_MESSAGE_LIST = 6;           // 加载更多的消息列表
    final static int MSG_CONNECT_ERROR = 7;
    final static int MSG_SEND = 8;
    final static int MSG_HIDE_PROGRESS = 9;
    /**
     * roomId value for a live without a chat room: input is disabled and no join or leave is
     * attempted.
     */
    private final static int NO_ROOM = -1;

    private View rootView;
    private EditText inputField;
    private Button sendButton;
    PullToRefreshListView refreshList;
    ListView listView;
    private ChatMessageAdapter adapter;

    private List<CXIMMessage> messageList = new ArrayList<CXIMMessage>();
    private Context activityContext;
    Context appContext;

    /**
     * Id of the oldest loaded message, used as the start id when pulling for older ones. "0" asks
     * for the newest page, and LoadMessagesTask tells the two cases apart by it.
     */
    String lastMessageId = "0";
    CXIMChatRoom chatRoom;
    int roomId;

    private ActionReceiver receiver;
    /**
     * Set by RefreshListener and cleared by ScrollToBottomTask, so a second pull before the first
     * load finishes is ignored.
     */
    boolean loadingMore;

    /**
     * Holds at most 500 messages from the chat client until the worker hands them to the handler;
     * put blocks the caller while it is full.
     */
    private BlockingQueue<CXIMMessage> pendingQueue = new LinkedBlockingQueue<CXIMMessage>(500);
    private Thread receiverThread;

    /**
     * Holds the fragment only weakly, so messages still queued after the fragment is collected are
     * dropped.
     */
    IncomingHandler handler = new IncomingHandler(this);

    /**
     * Runs the connection checks before sends; shut down in onDestroy.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(3);

    /**
     * Dispatches the MSG_ codes on the looper of the thread that constructed the fragment,
     * ignoring any message once the fragment is collected or no longer has an activity.
     */
    static class IncomingHandler extends Handler {
        private final WeakReference<LiveChatFragment> fragment;

        IncomingHandler(LiveChatFragment fragment) {
            this.fragment = new WeakReference<LiveChatFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveChatFragment liveChatFragment = fragment.get();
            if (liveChatFragment == null) {
                return;
            }
            FragmentActivity activity = liveChatFragment.getActivity();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ENTERROOM_SUCCESS:         // 加入聊天室成功
                    // chatRoom is already set by ConnectRoomTask at this point, so the initial
                    // load can run. A rejoin loads the newest page again, not the one before it.
                    liveChatFragment.setInputState(true, R.color.bg_blue, true);
                    liveChatFragment.loadMessages("0");
                    break;
                case MSG_JOIN_ROOM_ERROR:
                    liveChatFragment.setInputState(false, R.color.color_cccccc, false);
                    ToastUtil.showToast(activity, R.string.tip_join_chat_room_error);
                    break;
                case MSG_RECV_MESSAGE_LIST:         // 加载历史消息列表成功
                    liveChatFragment.onHistoryLoaded(msg);
                    break;
                case MSG_RECV_OLDER_MESSAGE_LIST:
                    liveChatFragment.onOlderMessagesLoaded(msg);
                    break;
                case MSG_RECV_MESSAGE:              // 接收到新消息
                    liveChatFragment.appendMessage(msg);
                    break;
                case MSG_CONNECT_ERROR:
                    ToastUtil.showToast(activity, R.string.tip_connect_chat_error);
                    break;
                case MSG_SEND:
                    liveChatFragment.doSend();
                    break;
                case MSG_HIDE_PROGRESS:
                    // Sent when there is no room yet or a load returns nothing; ending the refresh
                    // this way clears loadingMore so the next pull can load.
                    liveChatFragment.scrollToBottomDelayed();
                default:
                    break;
            }
        }
    }

    /**
     * Registered for "success" and "failure" only: success retries the room join, failure shows
     * the connection error.
     */
    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("success".equals(action)) {
                joinChatRoom();
            } else {
                handler.sendEmptyMessage(MSG_CONNECT_ERROR);
            }
        }
    }

    /**
     * Drains pendingQueue on its own thread, turning each message into MSG_RECV_MESSAGE so
     * appendMessage runs on the handler's thread. take blocks while the queue is empty; the
     * interrupt sent by onDestroy ends the loop.
     */
    private class MessageQueueWorker implements Runnable {

        @Override
        public void run() {
            while (!Thread.interrupted()) {
                try {
                    CXIMMessage message = pendingQueue.take();
                    Message notify = handler.obtainMessage();
                    notify.what = MSG_RECV_MESSAGE;
                    notify.obj = message;
                    handler.sendMessage(notify);
                } catch (InterruptedException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    // restore the interrupt flag so the loop ends
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_live_cxim, container, false);

        // The caller must pass the room id as the "liveRoom" argument; getInt gives 0 when that
        // key is absent.
        roomId = getArguments().getInt("liveRoom");

        initViews();
        bindListeners();

        // The delegate is registered before the join, so messages arriving right after joining
        // still reach pendingQueue. A view made again keeps the first delegate, receiver and
        // worker, which onDestroy releases.
        if (receiver == null) {
            registerChatDelegate();
            registerActionReceiver();
        }
        joinChatRoom();

        if (receiverThread == null) {
            startMessageWorker();
        }

        return rootView;
    }

    /**
     * Must run first: the contexts and views it sets are used by the join, the delegate and the
     * handler cases.
     */
    private void initViews() {
        activityContext = getActivity();
        appContext = getActivity().getApplicationContext();
        refreshList = (PullToRefreshListView) findView(rootView, R.id.live_cxim_list);
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshList.setOnRefreshListener(new RefreshListener(this));

        listView = refreshList.getRefreshableView();

        inputField = (EditText) findView(rootView, R.id.edit_input);
        sendButton = (Button) findView(rootView, R.id.btnSend);

        // The adapter gets messageList itself, so list changes show once notifyDataSetChanged is
        // called.
        adapter = new ChatMessageAdapter(activityContext, messageList);
        listView.setAdapter(adapter);
    }

    /**
     * Starts one load on a new thread; "0" fetches the first page and any other id fetches
     * messages that are put in front as older. With no room yet it only ends the pull-to-refresh.
     */
    void loadMessages(String startId) {
        if (chatRoom == null) {
            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
        } else {
            new Thread(new LoadMessagesTask(this, startId)).start();
        }
    }

    /**
     * Index 0 is the oldest loaded message because older pages are inserted at the front; an empty
     * list keeps the previous id.
     */
    private void updateLastMessageId() {
        if (messageList.size() > 0) {
            lastMessageId = messageList.get(0).getMessageId();
        }
    }

    private void registerChatDelegate() {
        ChatClientHolder.getInstance(appContext).getClient().chatManager.addDelegate(this);
    }

    private void bindListeners() {
        sendButton.setOnClickListener(new SendClickListener(this));
        inputField.setOnEditorActionListener(new EditorActionListener(this));
    }

    /**
     * enabled drives the send button, focused whether the field accepts input, and colorResId is a
     * colour resource for the button background.
     */
    private void setInputState(boolean enabled, int colorResId, boolean focused) {
        sendButton.setEnabled(enabled);
        sendButton.setBackgroundColor(getResources().getColor(colorResId));

        inputField.setEnabled(focused);
    }

    /**
     * Integer.MIN_VALUE shows a not-supported toast and NO_ROOM disables input; any other id is
     * joined on a new thread.
     */
    private void joinChatRoom() {
        if (roomId == Integer.MIN_VALUE) {
            ToastUtil.showToast(activityContext, R.string.tip_not_support_chat);
            return;
        }

        if (roomId == NO_ROOM) {
            setInputState(false, R.color.color_cccccc, false);
            return;
        }

        new Thread(new ConnectRoomTask(this)).start();
    }

    private void startMessageWorker() {
        receiverThread = new Thread(new MessageQueueWorker());
        receiverThread.start();
    }

    /**
     * Replaces the whole list with the first page, so a rejoin drops whatever was shown before.
     */
    private void onHistoryLoaded(Message msg) {
        List<CXIMMessage> messages = (ArrayList<CXIMMessage>) msg.obj;
        messageList.clear();
        messageList.addAll(messages);
        updateLastMessageId();
        adapter.notifyDataSetChanged();
        scrollToBottomDelayed();
    }

    /**
     * Older messages go in front: a list m21..m40 plus a page m1..m20 becomes m1..m40, and
     * lastMessageId becomes m1's id.
     */
    private void onOlderMessagesLoaded(Message msg) {
        List<CXIMMessage> messages = (List<CXIMMessage>) msg.obj;
        messageList.addAll(0, messages);
        updateLastMessageId();
        adapter.notifyDataSetChanged();
        scrollToBottomDelayed();
    }

    /**
     * Runs ScrollToBottomTask after 1000 ms; because that task clears loadingMore, a new pull is
     * accepted no sooner than that.
     */
    private void scrollToBottomDelayed() {
        refreshList.postDelayed(new ScrollToBottomTask(this), 1000);
    }

    /**
     * New and just-sent messages go at the end; lastMessageId is left alone because it tracks the
     * oldest message.
     */
    private void appendMessage(Message msg) {
        CXIMMessage message = (CXIMMessage) msg.obj;
        messageList.add(message);
        adapter.notifyDataSetChanged();
    }

    /**
     * Called by the send button and the keyboard; the check runs on the pool and, when connected,
     * MSG_SEND brings the send back to the handler's thread.
     */
    final void sendInput() {
        threadPool.execute(new ConnectionCheckTask(this));
    }

    /**
     * Reads the field on the handler's thread. Empty text gives a toast; without a joined room
     * nothing happens and the text stays. A sent message is shown locally by posting it as
     * MSG_RECV_MESSAGE.
     */
    private void doSend() {
        if (TextUtils.isEmpty(inputField.getText())) {
            ToastUtil.showToast(activityContext, R.string.topic_not_empty);
        } else {
            if (chatRoom != null) {
                CXIMMessage outMessage = new CXIMMessage();
                // Room messages use the room id as the receiver id.
                outMessage.setRecvUid(chatRoom.GetChatRoomId());
                outMessage.setIsChatRoom(true);
                outMessage.setMessageType(CXIMDefines.CXMessagetype.MT_Chat);
                CXIMTextMessageBody body = new CXIMTextMessageBody();
                body.setTextContent(inputField.getText().toString());
                outMessage.addBody(body);

                ChatClientHolder.getInstance(appContext).getClient().chatManager.sendMessage(outMessage);
                // Cleared right after the hand-off, so a repeated tap finds the field empty and
                // only shows the toast.
                inputField.setText("");
                Message notify = handler.obtainMessage();
                notify.what = MSG_RECV_MESSAGE;
                notify.obj = outMessage;
                handler.sendMessage(notify);
            }
        }
    }

    /**
     * Pending handler messages are removed first so queued MSG_ work does not run against the
     * destroyed fragment; the receiver and delegate are removed before the worker is stopped, so
     * no new messages reach the queue.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        unregisterActionReceiver();
        ChatClientHolder.getInstance(appContext).getClient().chatManager.removeDelegate(this);
        pendingQueue.clear();
        // Wakes the worker from take so its loop ends.
        receiverThread.interrupt();
        leaveChatRoom();

        shutdownPool(threadPool);
    }

    /**
     * Waits up to two seconds for running checks, then interrupts them and waits two more, so the
     * calling thread can block for up to four seconds.
     */
    private void shutdownPool(ExecutorService executor) {
        executor.shutdown();
        try {
            if (!executor.awaitTermination(2, TimeUnit.SECONDS)) {
                executor.shutdownNow();
                if (!executor.awaitTermination(2, TimeUnit.SECONDS)) {
                    System.err.println("Pool did not terminate");
                }
            }
        } catch (InterruptedException e) {
            // An interrupt while waiting still forces the shutdown and restores the interrupt flag
            // for the caller.
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Leaving runs on a separate thread, off the main thread; skipped for NO_ROOM.
     */
    private void leaveChatRoom() {
        if (roomId == NO_ROOM) {
            return;
        }
        new Thread(new LeaveRoomTask(this)).start();
    }

    private void registerActionReceiver() {
        receiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("success");
        filter.addAction("failure");
        // Registered once per fragment, since onCreateView calls this only while receiver is null.
        broadcastManager.registerReceiver(receiver, filter);
    }

    private void unregisterActionReceiver() {
        // Null when no view was ever created.
        if (receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    /**
     * Blocks the calling thread while pendingQueue holds 500 messages; the list is updated later
     * through the worker and the handler.
     */
    @Override
    public void onMessage(CXIMMessage cximMessage) {
        Log.i(TAG, "=======did recv message");
        try {
            pendingQueue.put(cximMessage);
        } catch (InterruptedException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void onSendResult(CXIMMessage cximMessage, boolean b) {

    }

    /**
     * Only logs the state code; status updates change nothing on screen.
     */
    @Override
    public void onStatusChanged(CXIMMessage cximMessage, int i) {
        Log.i(TAG, "======sendMessage | state" + i + " msgid: " + cximMessage.getMessageId());
    }

    @Override
    public void onProgress(CXIMMessage cximMessage, float v) {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onFailed(CXIMMessage cximMessage) {

    }

    @Override
    public void onResult(CXIMMessage cximMessage, boolean b) {

    }

    @Override
    public void onMessages(ArrayList<CXIMMessage> arrayList) {

    }

    @Override
    public void onRecalled(CXIMMessage cximMessage) {

    }
}
