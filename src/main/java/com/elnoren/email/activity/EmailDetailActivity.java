/*
 * Shows one email and lets the user star, delete, reply to, forward or edit it, and step to the
 * next or previous message. init creates the handler, then reads the launching intent, binds views
 * (which also creates emailRepository) and loads the message; initData depends on that order. A
 * message flagged as an envelope is fetched through GetEmailDataService behind a loading dialog,
 * and any other message is rendered at once by fillEmailDetail. Background tasks run through
 * ThreadUtils and report back via DetailHandler. The handler updates the star and attachment
 * views, saves MailOperation records with EmailRecordDao, broadcasts a list refresh and sets the
 * activity result.
 */
package com.elnoren.email.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.bean.Attachment;
import com.elnoren.email.bean.Email;
import com.elnoren.email.bean.MailOperation;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.AttachmentUploader;
import com.elnoren.email.dao.EmailRecordDao;
import com.elnoren.email.enums.DenSity;
import com.elnoren.email.service.GetEmailDataService;
import com.elnoren.email.utils.CollectionUtils;
import com.elnoren.email.utils.DialogUtils;
import com.elnoren.email.utils.DisplayUtils;
import com.elnoren.email.utils.LoadingDialog;
import com.elnoren.email.utils.LogUtils;
import com.elnoren.email.utils.NetworkUtils;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.utils.StringUtils;
import com.elnoren.email.utils.ThreadUtils;
import com.elnoren.email.utils.ToastUtils;
import com.elnoren.email.view.ActionPopupWindow;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.mail.internet.InternetAddress;

/**
 * Deprecation warnings are suppressed because configureWebSettings calls the deprecated
 * WebSettings text-size and default-zoom methods.
 */
@SuppressWarnings("deprecation")
public class EmailDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys read by parseIntent. EXTRA_EMAIL_ID and EXTRA_EMAIL_TYPE are reused when
     * this activity launches EditEmailActivity.
     */
    public static final String EXTRA_EMAIL_ID = "emailId";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_EMAIL_TYPE = "emailType";
    public static final String EXTRA_FROM_TYPE = "fromType";
    /**
     * Holds the folder's message ids as strings, in list order. The arrow handlers parse the entry
     * at currentIndex with Integer.parseInt.
     */
    public static final String EXTRA_MESSAGE_NUM_LIST = "message_num_list";

    private static final String LOG_TAG = "EmailDetailActivity";

    private TextView addrText;
    private TextView contentText;

    private TextView showDetailText;
    private ImageView editButton;
    private ImageView shareButton;
    private ImageView starButton;
    private ImageView relayButton;
    private ImageView deleteButton;
    private ImageView starFlag;
    private TextView toNickView;
    private TextView ccNickView;
    private TextView fromNickView;
    private LinearLayout attachZone;

    private RelativeLayout ccAddressZone;
    private LinearLayout toLayout;
    private LinearLayout attachGroup;
    private LinearLayout ccLayout;
    private TextView fileNumText;
    private TextView subjectText;
    private TextView timeText;
    private TextView titleText;

    private WebView contentWebView;
    private ImageView arrowDownButton;
    private ImageView arrowUpButton;
    /**
     * Expanded-header flag, false at start. It decides whether the address, the attachment count
     * banner and the full To/Cc lists are visible, and it keeps its value when the arrows move to
     * another message.
     */
    private boolean showDetail = false;
    ScrollView detailScroll;

    /**
     * Replaced with a fresh copy each time showAttachments renders a non-empty list. An empty list
     * leaves the previous copy in place.
     */
    ArrayList<Attachment> attachments;

    /**
     * Position of the shown message in messageNumList. The arrow buttons keep it in range 0 to
     * size-1.
     */
    private int currentIndex;
    private ArrayList<String> messageNumList;
    private ImageView cancelButton;
    /**
     * A value of 0 puts the screen in draft mode: the star button is hidden and the relay button
     * opens the editor. Any other value, including the default of 1, shows the reply and forward
     * popup.
     */
    private int fromType;

    /**
     * Set only by fillEmailDetail. While it is null, onClick ignores the star, delete and
     * show-detail buttons.
     */
    Email mail;
    AttachmentUploader emailRepository;
    ActionPopupWindow actionPopup;

    private LoadingDialog loadingDialog;
    int currentEmailId;
    String emailFolder;
    DetailHandler uiHandler;

    @Override
    protected void init(Bundle savedInstanceState) {
        // Created before the load below starts background work that reports back through this
        // handler.
        uiHandler = new DetailHandler(this);
        parseIntent();
        // initView must run before initData, because it creates emailRepository, which initData
        // uses.
        initView();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_email_detail;
    }

    @Override
    protected void initData() {
        // Any failure to read or show the message is only logged, so the screen stays empty.
        Email email;
        try {
            email = emailRepository.getEmail(currentEmailId, emailFolder);
            displayEmail(email);
        } catch (Exception e) {
            LogUtils.error(LOG_TAG, Log.getStackTraceString(e));
        }
    }

    private void parseIntent() {
        Intent intent = this.getIntent();
        // Missing extras fall back to defaults: fromType 1 (non-draft mode), id 0, and position
        // equal to the field's current value, which is 0 on first launch.
        fromType = intent.getIntExtra(EXTRA_FROM_TYPE, 1);
        currentEmailId = intent.getIntExtra(EXTRA_EMAIL_ID, 0);
        emailFolder = intent.getStringExtra(EXTRA_EMAIL_TYPE);
        currentIndex = intent.getIntExtra(EXTRA_POSITION, currentIndex);
        messageNumList = intent.getStringArrayListExtra(EXTRA_MESSAGE_NUM_LIST);

        // Messages opened from the starred folder are loaded and acted on under the inbox folder
        // name, so later repository calls and saved operations use the inbox.
        if(!StringUtils.isEmpty(emailFolder)){
            if (emailFolder.equals(preferences.getString("sp_star_folder_name"))) {
                emailFolder = preferences.getString("sp_inbox_folder_name");
            }
        }
    }

    @Override
    public void initView() {
        editButton = (ImageView) findViewById(R.id.iv_edit_email);
        arrowDownButton = (ImageView) findViewById(R.id.arrow_down);
        arrowUpButton = (ImageView) findViewById(R.id.arrow_up);
        toNickView = (TextView) findViewById(R.id.tv_to_nick);
        ccNickView = (TextView) findViewById(R.id.tv_cc_nick);
        toLayout = (LinearLayout) findViewById(R.id.toLayout);
        ccLayout = (LinearLayout) findViewById(R.id.ccLayout);
        addrText = (TextView) findViewById(R.id.tv_addr);
        subjectText = (TextView) findViewById(R.id.tv_mailsubject);
        contentText = (TextView) findViewById(R.id.tv_mailcontent);
        contentWebView = (WebView) findViewById(R.id.wv_mailcontent);
        cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        relayButton = (ImageView) findViewById(R.id.btn_relay);
        starButton = (ImageView) findViewById(R.id.iv_xing);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        ccAddressZone = (RelativeLayout) findViewById(R.id.rl_cc_address_zone);
        timeText = (TextView) findViewById(R.id.tv_e_time);
        showDetailText = (TextView) findViewById(R.id.tv_show);
        fromNickView = (TextView) findViewById(R.id.tv_from_nick);
        attachGroup = (LinearLayout) findViewById(R.id.attachGroup);
        attachZone = (LinearLayout) findViewById(R.id.fujian_zone);
        fileNumText = (TextView) findViewById(R.id.file_num);
        shareButton = (ImageView) findViewById(R.id.iv_email_share);
        starFlag = (ImageView) findViewById(R.id.iv_star_flag);
        detailScroll = (ScrollView) findViewById(R.id.sv_detail);
        titleText = (TextView) findViewById(R.id.tv_email_detail_title);
        // The repository is created here rather than in initData because both initData and the
        // arrow navigation in onClick read it.
        emailRepository = new AttachmentUploader(this);

        // Draft mode swaps the relay icon for the edit icon and hides starring, matching the
        // branch onClick takes for btn_relay.
        if (fromType == 0) {
            starButton.setVisibility(View.GONE);
            relayButton.setImageResource(R.mipmap.email_draft_edit);
        } else {
            starButton.setVisibility(View.VISIBLE);
            relayButton.setImageResource(R.mipmap.email_reply);
        }

        starButton.setOnClickListener(this);

        deleteButton.setOnClickListener(this);
        showDetailText.setOnClickListener(this);
        relayButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        arrowDownButton.setOnClickListener(this);
        arrowUpButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        attachZone.setOnClickListener(this);
        titleText.setOnClickListener(this);
        // Touches on the WebView go to a shared TouchInterceptListener built with this activity.
        contentWebView.setOnTouchListener(webTouchListener);
    }

    /**
     * Chooses between an asynchronous fetch and a direct render, then asks to mark the message
     * read. A null email throws here, and the catch only logs it.
     */
    private void displayEmail(Email email) {
        try {
            // An envelope message has no body stored yet, so a loading dialog is shown and
            // GetEmailDataService fetches the message for currentEmailId; EmailDetailFetchCallback
            // receives the result.
            if (email.isEnvelope()) {
                showDialog(ResourceUtils.getString(this, R.string.xlistview_header_hint_loading));
                GetEmailDataService getEmailDataService = new GetEmailDataService(this, emailFolder,
                        currentEmailId);
                getEmailDataService.fetch(new EmailDetailFetchCallback(this));
            } else {
                // Full messages render synchronously with hasAttach false, so attachments come
                // from getAttachmentList rather than a background load.
                fillEmailDetail(email, false);
            }

            // Runs in both branches, so a read request can start while an envelope fetch is still
            // pending.
            markEmailRead(email);

        } catch (Exception e) {

            LogUtils.error("receive_msg", "get singleMail err== " + Log.getStackTraceString(e));
        }
    }

    /**
     * Called from fillEmailDetail each time an HTML body is loaded. It sets zoom, scripting and
     * density-based text sizing on the body WebView.
     */
    private void configureWebSettings() {
        WebSettings webSettings = contentWebView.getSettings();
        PackageManager pm = getPackageManager();
        boolean hasMultiTouch = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
                || pm.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
        webSettings.setDisplayZoomControls(!hasMultiTouch);
        // Pinch zoom stays on, but the zoom buttons end up hidden whatever the multitouch check
        // found, because the next-but-one call sets them to false. Text zoom is pinned at 100
        // percent.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setTextZoom(100);

        // Above KitKat, JavaScript and script-opened windows are turned off and the viewport
        // follows the page's own width.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

            webSettings.setJavaScriptEnabled(false);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(false);

            webSettings.setUseWideViewPort(true);
        }

        // Densities at or above HIGH get the largest text and a 25 percent initial scale.
        // Densities at or below LOW get normal text and a close zoom. Densities above LOW up to
        // DENSITY get normal text and a far zoom. A density above DENSITY but below HIGH matches
        // no branch and keeps the WebView defaults.
        if (DisplayUtils.getDensityDpi(this) >= DenSity.HIGH.getDensity()) {
            webSettings.setTextSize(WebSettings.TextSize.LARGEST);
            webSettings.setDefaultFontSize(20);
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            contentWebView.setInitialScale(25);
        } else if (DisplayUtils.getDensityDpi(this) <= DenSity.LOW.getDensity()) {
            webSettings.setTextSize(WebSettings.TextSize.NORMAL);
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (DisplayUtils.getDensityDpi(this) > DenSity.LOW.getDensity()
                && DisplayUtils.getDensityDpi(this) <= DenSity.DENSITY.getDensity()) {
            webSettings.setTextSize(WebSettings.TextSize.NORMAL);
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }

        // Used to decode content that declares no charset of its own. Network images and loads
        // stay allowed, so remote images in the mail can load.
        webSettings.setDefaultTextEncodingName("gbk");
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);

    }

    /**
     * Stores the email in mail, then fills the subject, sender, recipients, sent time,
     * attachments, body and star state. When hasAttach is true the attachments are loaded in the
     * background and arrive later as MSG_ATTACHMENTS_LOADED. Otherwise they come from
     * getAttachmentList right away.
     */
    void fillEmailDetail(Email email, boolean hasAttach) {
        mail = email;
        // An empty or null subject shows the no-subject placeholder.
        subjectText.setText(TextUtils.isEmpty(email.getSubject()) ? ResourceUtils.getString(this,
                R.string.email_no_subject) : email.getSubject());
        if (email.getFrom() != null && email.getFrom().getAddress() != null) {
            addrText.setText(email.getFrom().getAddress());
        }


        if (email.getFrom() != null) {
            String senderName = email.getFrom().getPersonal();
            String address = email.getFrom().getAddress();
            senderName = TextUtils.isEmpty(senderName) ? (address == null ? ResourceUtils.getString(this,
                    R.string.email_unknown) : address.split("@")[0]) : senderName;

            fromNickView.setText(senderName);
        } else {
            fromNickView.setText(ResourceUtils.getString(this, R.string.email_unknown));
        }

        InternetAddress[] toAddresses = email.getTo();
        InternetAddress[] ccAddresses = email.getCc();

        // Recipients are filled only when the first To address passes isValidAddress. The Cc block
        // is checked only inside this branch, so a message with no To addresses never shows its Cc
        // list.
        if (toAddresses != null && toAddresses.length > 0) {

            boolean existToAddress = StringUtils.isValidAddress(toAddresses[0]);

            if (existToAddress) {

                addAddressViews(toLayout, toAddresses);
                String nick = toAddresses[0].getPersonal();
                String address = toAddresses[0].getAddress();

                // The collapsed header shows just the first recipient, with the same local-part
                // fallback as the sender.
                if (TextUtils.isEmpty(nick) && !TextUtils.isEmpty(address)) {
                    nick = address.split("@")[0];
                }
                toNickView.setText(nick);

            }

            if (ccAddresses != null && ccAddresses.length > 0 &&
                    StringUtils.isValidAddress(ccAddresses[0])) {
                ccAddressZone.setVisibility(View.VISIBLE);
                addAddressViews(ccLayout, ccAddresses);
                String nick = ccAddresses[0].getPersonal();
                String address = ccAddresses[0].getAddress();

                if (TextUtils.isEmpty(nick) && !TextUtils.isEmpty(address)) {
                    nick = address.split("@")[0];
                }
                ccNickView.setText(nick);
            }
        } else {
            // A message with no To addresses gets a single "unknown" row in the expanded list and
            // "unknown" as the collapsed nickname.
            toLayout.removeAllViews();
            View view = LayoutInflater.from(this).inflate(R.layout.item_email_address, null);
            TextView nickView = (TextView) view.findViewById(R.id.tv_nick);
            toNickView.setText(ResourceUtils.getString(this, R.string.email_unknown));
            nickView.setText(ResourceUtils.getString(this, R.string.email_unknown));
            toLayout.addView(view);
        }

        // The format comes from AppConfig.DATE_TIME_FORMAT with Locale.CHINA, so month and day
        // names follow that locale.
        SimpleDateFormat format = new SimpleDateFormat(AppConfig.DATE_TIME_FORMAT, Locale.CHINA);
        String time = format.format(email.getSentdate());
        timeText.setText(time);

        // With hasAttach false, the count banner appears only when the header is expanded and the
        // list has entries. The rows themselves are rebuilt by showAttachments either way.
        if (hasAttach) {
            loadAttachments(email);
        } else {
            if (showDetail) {
                if (email.getAttachmentList() != null && email.getAttachmentList().size() > 0) {
                    fileNumText.setText(String.valueOf(email.getAttachmentList().size()));
                    attachZone.setVisibility(View.VISIBLE);
                } else {
                    attachZone.setVisibility(View.GONE);
                }
            } else {
                attachZone.setVisibility(View.GONE);
            }
            showAttachments(email.getAttachmentList());
        }

        // The toggle text and address visibility are re-synced on every render because showDetail
        // carries over when navigating between messages.
        showDetailText.setText(showDetail ? ResourceUtils.getString(this, R.string.email_hide) : ResourceUtils.getString(this,
                R.string.email_show_detail));
        addrText.setVisibility(showDetail ? View.VISIBLE : View.GONE);

        // HTML bodies go to the WebView with a null base URL, so relative links in the mail have
        // nothing to resolve against. Plain bodies go to the TextView, and only one of the two is
        // visible at a time.
        if (email.isHtml()) {
            contentText.setVisibility(View.GONE);
            contentWebView.setVisibility(View.VISIBLE);
            contentWebView.loadDataWithBaseURL(null, email.getContent(), "text/html", "utf-8", null);
            contentWebView.setVerticalScrollBarEnabled(false);
            contentWebView.setBackgroundColor(0);
            contentWebView.setHorizontalScrollBarEnabled(false);
            contentWebView.setWebViewClient(webViewClient);
            contentWebView.setWebChromeClient(chromeClient);
            configureWebSettings();
        } else {
            contentWebView.setVisibility(View.GONE);
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(email.getContent());
        }

        // The star button icon and the header star flag always reflect mail.isStar. onClick reads
        // the same flag to decide between starring and unstarring.
        if (email.isStar()) {
            starFlag.setVisibility(View.VISIBLE);
            starButton.setImageResource(R.mipmap.star_blue_icon);
        } else {
            starButton.setImageResource(R.mipmap.email_star_icon);
            starFlag.setVisibility(View.GONE);
        }
    }

    /**
     * For a null or empty array this returns before clearing, so rows from an earlier render
     * remain. Otherwise it replaces all rows with one per address, showing the nickname (with the
     * local-part fallback) and the full address.
     */
    private void addAddressViews(LinearLayout container, InternetAddress[] addresses) {
        if (addresses == null || addresses.length <= 0) {
            return;
        }
        container.removeAllViews();
        for (InternetAddress address : addresses) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_email_address, null);
            TextView nickView = (TextView) view.findViewById(R.id.tv_nick);
            TextView emailAddressView = (TextView) view.findViewById(R.id.tv_address);
            String nick = address.getPersonal();
            String emailaddress = address.getAddress();

            if (TextUtils.isEmpty(nick) && !TextUtils.isEmpty(emailaddress)) {
                nick = emailaddress.split("@")[0];
            }
            nickView.setText(nick);
            emailAddressView.setText(address.getAddress());
            container.addView(view);
        }
    }

    WebChromeClient chromeClient = new EmailDetailChromeClient(
            this
    );

    /**
     * Rebuilds the attachment rows. Each row is tagged with its index so the one shared
     * attachmentClickListener can tell which entry was tapped. An empty list hides the group.
     */
    private void showAttachments(final ArrayList<Attachment> list) {

        attachGroup.removeAllViews();
        if (!CollectionUtils.isEmpty(list)) {

            attachments = new ArrayList<Attachment>();
            attachments.addAll(list);

            String filename = "";

            for (int i = 0; i < list.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_email_attachment, null);
                ImageView iconView = (ImageView) view.findViewById(R.id.email_file_img_icon);
                ImageView dividerView = (ImageView) view.findViewById(R.id.iv_divider);
                TextView attName = (TextView) view.findViewById(R.id.attachment_name);
                TextView attSize = (TextView) view.findViewById(R.id.attachment_size);
                attSize.setText("");
                filename = list.get(i).getFileName();
                attName.setText(filename);

                // Icons are picked by file suffix, and the match is case-sensitive. For example,
                // "photo.JPG" gets the default icon while "photo.jpg" gets the picture icon.
                if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg")) {
                    iconView.setImageResource(R.mipmap.email_pic);
                } else if (filename.endsWith(".doc") || filename.endsWith(".docx")) {
                    iconView.setImageResource(R.mipmap.email_word_img);
                } else if (filename.endsWith(".zip") || filename.endsWith(".rar")) {
                    iconView.setImageResource(R.mipmap.email_rar_img);

                } else if (filename.endsWith(".pdf")) {
                    iconView.setImageResource(R.mipmap.email_pdf_img);
                } else {
                    iconView.setImageResource(R.mipmap.email_default_img);
                }

                view.setTag(i);
                view.setOnClickListener(attachmentClickListener);
                // The divider under the last row is hidden, so n attachments show n-1 dividers.
                if (i == list.size() - 1) {
                    dividerView.setVisibility(View.GONE);
                }
                attachGroup.addView(view);
            }
            attachGroup.setVisibility(View.VISIBLE);
        } else {
            attachGroup.setVisibility(View.GONE);
        }
    }

    /**
     * 邮件标记已读
     */
    public void markEmailRead(final Email email) {

        // Nothing is sent when the device is offline, the email is null, or it is already seen. In
        // those cases no operation record is saved either. The task's result comes back as
        // MSG_MARK_READ.
        if (NetworkUtils.isConnected(EmailDetailActivity.this) && email != null && email.isSeen() == false) {
            ThreadUtils.execute(
                    new MarkReadTask(this, email)
            );
        }

    }

    /**
     * 加载邮件的附件
     */
    private void loadAttachments(Email email) {
        // Starts a background load only when getAttachments has entries. Otherwise no task runs
        // and the attachment views keep whatever they showed before.
        if (!CollectionUtils.isEmpty(email.getAttachments())) {
            ThreadUtils.execute(
                    new LoadAttachmentsTask(this, email)
            );
        }
    }

    /**
     * Field initializers like this one run before init, so the listener is built with the activity
     * before any view exists.
     */
    private View.OnClickListener attachmentClickListener = new AttachmentClickListener(this);

    @Override
    public void onClick(View v) {

        final int viewId = v.getId();

        // Star and unstar are chosen from the current mail state. Both run on a background thread,
        // and DetailHandler updates the icon when the task reports back.
        if (viewId == R.id.iv_xing && mail != null) {
            if (mail.isStar()) {
                unstarEmail();
            } else {
                starEmail();
            }
        } else if (viewId == R.id.iv_delete && mail != null) {
            deleteEmail();
        } else if (viewId == R.id.tv_show && mail != null) {
            // Flips the expanded header and recomputes the attachment banner, the address line and
            // which recipient views show.
            showDetail = !showDetail;

            showDetailText.setText(showDetail ? ResourceUtils.getString(this, R.string.email_hide) : ResourceUtils.getString(this,
                    R.string.email_show_detail));

            // The count first comes from getAttachmentList. If that is empty, the code falls back
            // to getAttachments. For example, an empty list with two attachment entries shows "2".
            boolean attached = false;
            if (showDetail) {
                if (!CollectionUtils.isEmpty(mail.getAttachmentList())) {
                    fileNumText.setText(String.valueOf(mail.getAttachmentList()
                            .size()));
                    attachZone.setVisibility(View.VISIBLE);
                    attached = true;
                } else {
                    attachZone.setVisibility(View.GONE);
                }
            } else {
                attachZone.setVisibility(View.GONE);
            }

            if (!attached) {
                if (showDetail) {
                    if (!CollectionUtils.isEmpty(mail.getAttachments())) {
                        fileNumText.setText(String.valueOf(mail.getAttachments()
                                .size()));
                        attachZone.setVisibility(View.VISIBLE);
                    } else {
                        attachZone.setVisibility(View.GONE);
                    }
                } else {
                    attachZone.setVisibility(View.GONE);
                }
            }

            addrText.setVisibility(showDetail ? View.VISIBLE : View.GONE);

            // Expanded mode shows the full To and Cc lists and hides the single nicknames.
            // Collapsed mode does the reverse.
            if (showDetail) {
                toNickView.setVisibility(View.GONE);
                toLayout.setVisibility(View.VISIBLE);
                ccNickView.setVisibility(View.GONE);
                ccLayout.setVisibility(View.VISIBLE);
            } else {
                toNickView.setVisibility(View.VISIBLE);
                toLayout.setVisibility(View.GONE);
                ccNickView.setVisibility(View.VISIBLE);
                ccLayout.setVisibility(View.GONE);
            }


        } else if (viewId == R.id.btn_relay) {
            // In draft mode the draft opens in EditEmailActivity with editType 1 and this screen
            // closes. Otherwise a popup offers forward and reply, wired to popupClickListener.
            if (fromType == 0) {
                Intent intent = new Intent(EmailDetailActivity.this, EditEmailActivity.class);
                intent.putExtra("editType", 1);
                intent.putExtra(EXTRA_EMAIL_ID, currentEmailId);
                intent.putExtra(EXTRA_EMAIL_TYPE, emailFolder);
                startActivity(intent);
                finish();
            } else {
                actionPopup = new ActionPopupWindow(this, popupClickListener, ResourceUtils.getString(this,
                        R.string.email_forward), ResourceUtils
                        .getString(
                                this, R.string.email_reply));
                actionPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }

        } else if (viewId == R.id.btn_cancel) {
            onBackPressed();
        } else if (viewId == R.id.arrow_down) {
            try {
                // Moves only while a next entry exists. For example, with 3 ids, index 1 advances
                // to 2, and at index 2 a "no more" toast appears. If the message list extra was
                // missing, messageNumList is null, and the resulting exception is caught and
                // logged.
                if (currentIndex < messageNumList.size() - 1) {
                    currentIndex = currentIndex + 1;
                    String messageNum = messageNumList.get(currentIndex);
                    int emailId = Integer.parseInt(messageNum);

                    Email email = emailRepository.getEmail(emailId, emailFolder);

                    // A loaded email whose mail id is 0 is treated as absent and only shows the
                    // toast. A null email falls through to displayEmail, whose catch logs it.
                    if (email != null && email.getMailID() == 0) {
                        ToastUtils.show(this,
                                ResourceUtils.getString(this,
                                        R.string.email_no_more_email));
                    } else {
                        currentEmailId = emailId;
                        displayEmail(email);
                    }

                } else {
                    ToastUtils.show(this,
                            ResourceUtils.getString(this, R.string.email_no_more_email));
                }

            } catch (Exception e) {

                LogUtils.error(LOG_TAG,
                        Log.getStackTraceString(e));
            }

        } else if (viewId == R.id.arrow_up) {
            try {
                // Mirror of the down arrow: index 0 shows the first-page toast, and any other
                // index steps back one entry before loading.
                if (currentIndex > 0) {

                    currentIndex = currentIndex - 1;
                    String messageNum = messageNumList.get(currentIndex);
                    int emailId = Integer.parseInt(messageNum);

                    Email email = emailRepository.getEmail(emailId, emailFolder);

                    if (email != null && email.getMailID() == 0) {
                        ToastUtils.show(this,
                                ResourceUtils.getString(this, R.string.email_first_page));
                    } else {
                        currentEmailId = emailId;
                        displayEmail(email);
                    }
                } else {
                    ToastUtils.show(this,
                            ResourceUtils.getString(this, R.string.email_first_page));
                }

            } catch (Exception e) {
                LogUtils.error(LOG_TAG,
                        Log.getStackTraceString(e));
            }
        } else if (viewId == R.id.iv_edit_email) {
            Intent intent = new Intent(EmailDetailActivity.this, EditEmailActivity.class);
            // Opens the editor with editType 5 for the current message. Unlike the draft branch,
            // this screen stays open.
            intent.putExtra("editType", 5);
            intent.putExtra(EXTRA_EMAIL_TYPE, emailFolder);
            intent.putExtra(EXTRA_EMAIL_ID, currentEmailId);
            startActivity(intent);
        } else if (viewId == R.id.fujian_zone) {
            // Scrolling is posted with a 100 ms delay through uiHandler instead of running right
            // away.
            uiHandler.postDelayed(new ScrollToAttachments(this), 100);
        } else if (viewId == R.id.tv_email_detail_title) {
            uiHandler.postDelayed(new ScrollToTitle(this), 100);
        }
    }


    View.OnTouchListener webTouchListener = new TouchInterceptListener(this);

    /**
     * Back first navigates WebView history. Only when there is none does it return result code 1
     * with the current id and isDelete false, matching the delete path, which sends isDelete true.
     */
    @Override
    public void onBackPressed() {
        if (contentWebView.canGoBack()) {
            contentWebView.goBack();
        } else {
            Intent intent = new Intent();
            intent.putExtra("messageNum", currentEmailId);
            intent.putExtra("isDelete", false);
            setResult(1, intent);
            finish();
            super.onBackPressed();
        }

    }

    /**
     * web加载处理
     */
    WebViewClient webViewClient = new EmailDetailWebClient(this);


    private View.OnClickListener popupClickListener = new EmailDetailMenuListener(
            this
    );

    /**
     * 发送刷新列表的广播
     */
    private void sendRefreshBroadcast(String refreshType) {
        // Lists receive the refresh type and the current message id. The handler sends the types
        // "marked", "unmarked", "deleted" and "read".
        Intent intent = new Intent("action_detail_refrsh_list");
        intent.putExtra("refreshType", refreshType);
        intent.putExtra("messageNum", currentEmailId);
        sendBroadcast(intent);
    }

    /**
     * These codes change the star state and also save the MailOperation carried in msg.obj. Codes
     * 1 and 0 change the star state without saving anything.
     */
    static final int MSG_MARK_STAR = 100;
    static final int MSG_UNMARK_STAR = 101;

    /**
     * Holds the activity through a weak reference, so pending messages do not keep a finished
     * activity in memory. Every message hides the progress indicator before it is dispatched by
     * its what code.
     */
    static class DetailHandler extends Handler {

        WeakReference<EmailDetailActivity> activityRef;

        DetailHandler(EmailDetailActivity activity) {
            activityRef = new WeakReference<EmailDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            EmailDetailActivity activity = activityRef.get();
            // The activity may already have been collected
            if (activity == null) {
                return;
            }
            activity.hideProgress();

            if (msg.what == 1) {
                activity.mail.setStar(true);
                activity.starButton.setImageResource(R.mipmap.star_blue_icon);
                activity.starFlag.setVisibility(View.VISIBLE);
                activity.sendRefreshBroadcast("action_refrsh_marked");
            } else if (msg.what == 0) {
                activity.mail.setStar(false);
                activity.starButton.setImageResource(R.mipmap.email_star_icon);
                activity.starFlag.setVisibility(View.GONE);
                activity.sendRefreshBroadcast("action_refrsh_unmarked");
            } else if (msg.what == AppConfig.MSG_DELETE_SUCCESS) {
                activity.sendRefreshBroadcast("action_refrsh_deleted");
                Intent intent = new Intent();
                intent.putExtra("messageNum", activity.currentEmailId);
                intent.putExtra("isDelete", true);
                activity.setResult(1, intent);
                activity.finish();
            } else if (msg.what == AppConfig.MSG_DELETE_QUEUED) {
                MailOperation record = (MailOperation) msg.obj;
                EmailRecordDao repository = new EmailRecordDao(activity);
                repository.saveOperation(record, activity.emailFolder);
                activity.sendRefreshBroadcast("action_refrsh_deleted");
                Intent intent = new Intent();
                intent.putExtra("messageNum", activity.currentEmailId);
                intent.putExtra("isDelete", true);
                activity.setResult(1, intent);
                activity.finish();
            } else if (msg.what == AppConfig.MSG_ATTACHMENTS_LOADED) {
                //加载附件成功
                @SuppressWarnings("unchecked") ArrayList<Attachment> list = (ArrayList<Attachment>) msg.obj;

                // A non-empty list updates the count and rebuilds the rows. The banner shows only
                // if the header is expanded. An empty or null list hides the attachment group.
                if (!CollectionUtils.isEmpty(list)) {

                    activity.fileNumText.setText(String.valueOf(list.size()));

                    if (activity.showDetail) {
                        activity.attachZone.setVisibility(View.VISIBLE);
                    } else {
                        activity.attachZone.setVisibility(View.GONE);
                    }
                    activity.showAttachments(list);
                } else {
                    activity.attachGroup.setVisibility(View.GONE);
                }
            } else if (msg.what == AppConfig.MSG_MARK_READ) {
                // A count of 0 in arg1 makes the handler store the MailOperation from msg.obj. The
                // read-refresh broadcast is sent whatever the count is.
                int count = msg.arg1;

                if (count == 0) {
                    MailOperation record = (MailOperation) msg.obj;
                    EmailRecordDao repository = new EmailRecordDao(activity);
                    repository.saveOperation(record, activity.emailFolder);
                }
                activity.sendRefreshBroadcast("action_refrsh_read");
            } else if (msg.what == MSG_MARK_STAR) {
                activity.mail.setStar(true);
                activity.starButton.setImageResource(R.mipmap.star_blue_icon);
                activity.starFlag.setVisibility(View.VISIBLE);
                activity.sendRefreshBroadcast("action_refrsh_marked");

                MailOperation record = (MailOperation) msg.obj;
                EmailRecordDao repository = new EmailRecordDao(activity);
                repository.saveOperation(record, activity.emailFolder);
            } else if (msg.what == MSG_UNMARK_STAR) {
                activity.mail.setStar(false);
                activity.starButton.setImageResource(R.mipmap.email_star_icon);
                activity.starFlag.setVisibility(View.GONE);
                activity.sendRefreshBroadcast("action_refrsh_unmarked");

                MailOperation record = (MailOperation) msg.obj;
                EmailRecordDao repository = new EmailRecordDao(activity);
                repository.saveOperation(record, activity.emailFolder);
            }
        }

    }


    /**
     * 设置邮件为星标邮件
     */
    private void starEmail() {

        ThreadUtils.execute(new StarTask(this));
    }

    /**
     * 取消设置邮件为星标邮件
     */
    private void unstarEmail() {

        ThreadUtils.execute(new UnstarTask(this));
    }

    /**
     * Builds an operation record stamped with the current time and status 0. It carries the mail's
     * message id, UID and attachment flag as 1 or 0, plus the given operation type.
     */
    MailOperation buildMailRecord(Email mail, int operate) {
        MailOperation record = new MailOperation();
        record.setTime(System.currentTimeMillis());
        record.setStatus(0);

        record.setMessageId(mail.getMessageId());
        record.setMsgUid(mail.getMsgUID());
        record.setHasAttachment(mail.isHasAttachment() ? 1 : 0);
        record.setType(operate);
        return record;
    }

    /**
     * 删除邮件
     */
    private void deleteEmail() {
        // Deletion is handed to ThreadUtils.post, while the star tasks use ThreadUtils.execute.
        // The outcome returns as MSG_DELETE_SUCCESS or MSG_DELETE_QUEUED.
        ThreadUtils.post(new DeleteTask(this));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Hides and destroys the WebView when the window detaches. After this, the WebView must
        // not be loaded again.
        if (contentWebView != null) {
            contentWebView.setVisibility(View.GONE);
            contentWebView.destroy();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Closes any dialog DialogUtils is already showing before opening a new one. The returned
     * dialog is kept so dismissLoadingDialog can close it.
     */
    private void showDialog(String message) {
        DialogUtils.dismiss();
        loadingDialog = DialogUtils.show(this, new DetailDialogListener(this, message), message);
    }

    /**
     * Does nothing when no dialog was created or it is already closed.
     */
    final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Opens the editor with editType 2 and the given address prefilled as the recipient.
     */
    final void composeToAddress(String address) {
        Intent intent = new Intent(this, EditEmailActivity.class);
        intent.putExtra("editType", 2);
        intent.putExtra("emailAddress", address);
        startActivity(intent);
    }
}
