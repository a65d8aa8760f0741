/*
 * Runs the Android compose screen for writing, replying to, forwarding or reopening an email.
 * initData wires everything in a fixed order: it finds the views, starts an async contact load for
 * autocomplete, sets up the file picker, reads the launching intent, and only then attaches change
 * watchers. When the intent carries an email type, the message is fetched in the background, and
 * the fill methods turn the fetched Email into recipients, subject, a quoted HTML body and
 * attachments. Photo picks, file picks and a background attachment loader all append to one shared
 * attachments list shown in a horizontal RecyclerView. Sending, draft saving and draft deletion
 * are handed to runnables on ThreadUtils, and the activity then finishes.
 */
package com.elnoren.email.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.adapter.AttachmentAdapter;
import com.elnoren.email.bean.Attachment;
import com.elnoren.email.bean.Email;
import com.elnoren.email.bean.MailInfo;
import com.elnoren.email.bean.Recipient;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.AttachmentUploader;
import com.elnoren.email.filepicker.model.FilePickerConfig;
import com.elnoren.email.filepicker.view.FilePickerDialog;
import com.elnoren.email.widget.HorizontalLayoutManager;
import com.elnoren.email.photopicker.PhotoPickerActivity;
import com.elnoren.email.service.GetEmailDataService;
import com.elnoren.email.utils.AbstractLoadTask;
import com.elnoren.email.utils.CollectionUtils;
import com.elnoren.email.utils.DimenUtils;
import com.elnoren.email.utils.FileUtils;
import com.elnoren.email.utils.LoginUtils;
import com.elnoren.email.utils.NetworkUtils;
import com.elnoren.email.utils.RecipientUtils;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.utils.StringUtils;
import com.elnoren.email.utils.ThreadUtils;
import com.elnoren.email.utils.ToastUtils;
import com.elnoren.email.view.ActionPopupWindow;
import com.elnoren.email.view.RenamePreviewPopup;
import com.elnoren.email.view.recipients.RecipientSelectView;
import com.elnoren.email.view.recipients.TokenCompleteTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.wasabeef.richeditor.RichEditor;

import org.json.JSONArray;

/**
 * The activity is its own click listener: initListener registers every toolbar and attachment
 * button with this, and onClick dispatches on the view id.
 */
public class EditEmailActivity extends BaseEmailActivity implements View.OnClickListener {

    private static final String TAG = "EditEmailActivity.class";
    /**
     * The four request codes are consecutive (101 to 104), so each startActivityForResult caller
     * gets a distinct code that onActivityResult can use to route the result to photos, To, Cc or
     * Bcc.
     */
    private static final int REQUEST_PICK_FILES = 101;
    private static final int REQUEST_RECEIVER = REQUEST_PICK_FILES + 1;
    private static final int REQUEST_COPY = REQUEST_RECEIVER + 1;
    private static final int REQUEST_BCC = REQUEST_COPY + 1;
    /**
     * Public extra keys that callers use to build the launching intent; handleIntent reads them,
     * and missing int extras fall back to -1.
     */
    public static final String EXTRA_EMAIL_ID = "emailId";
    public static final String EXTRA_EDIT_TYPE = "editType";
    public static final String EXTRA_EMAIL_TYPE = "emailType";
    public static final String EXTRA_EMAIL_ADDRESS = "emailAddress";
    TextView attachCountText;
    ImageView addReceiverButton;
    ImageView addCopyButton;
    ImageView addBccButton;
    private ImageView attachmentImage;
    private ImageView cloudDiskButton;
    private LinearLayout attachCategoryLayout;
    private RecyclerView attachmentList;
    AttachmentAdapter attachmentAdapter;
    /**
     * Shared backing list for attachmentAdapter. Picker results and ActivityHandler append to it,
     * and its size drives attachCountText and the send-button colour.
     */
    ArrayList<Attachment> attachments;
    TextView lessInfoText;
    LinearLayout moreInfoLayout;
    private EditText sendAddressEdit;
    EditText subjectEdit;
    private TextView sendButton;
    RecipientSelectView receiverView;
    RecipientSelectView copyView;
    RecipientSelectView bccView;
    private ArrayAdapter<Recipient> recipientAdapter;
    RenamePreviewPopup renamePopup;
    ActionPopupWindow draftPopup;
    AttachmentUploader fileUploader;
    private FilePickerDialog filePickerDialog;
    /**
     * Contact array that initRecipientAdapter hands to the autocomplete adapter.
     */
    Recipient[] recipients;
    private AbstractLoadTask<JSONArray> loadTask;
    /**
     * Message being edited, replied to or used as a prefill source. onAttachmentRemoved uses its
     * attachment count to decide which list entries are protected; it stays null for a blank
     * compose.
     */
    Email email;
    ActivityHandler handler;
    RichEditor contentEditor;
    /**
     * Created in initListener and dismissed by ActivityHandler once loaded attachments arrive.
     */
    private ProgressDialog attachmentProgress;
    /**
     * Snapshots of the body and trimmed subject, taken at the moment of sending or saving rather
     * than kept live.
     */
    private String contentHtml;
    private String subjectText;
    /**
     * Becomes true when a prefilled Cc list expands the extra-recipient panel, and false again
     * when updateRecipientVisibility collapses it.
     */
    boolean hasCopyRecipients;
    /**
     * Index saved by showRenameDialog so that later popup callbacks know which attachment to act
     * on, for example when scrolling to it for preview.
     */
    int pendingRenameIndex;

    /**
     * Order matters here. initListener binds every view that handleIntent and bindListeners touch,
     * so it must run first. Watchers are attached last, so the synchronous prefill done in
     * handleIntent runs before any watcher exists. The finish call inside checkLogin only
     * schedules closing, so the remaining steps still run.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        checkLogin();
        initListener();
        initView();
        initFilePicker();
        handleIntent();
        bindListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_write_email;
    }

    @Override
    protected void initView() {
        loadContacts();
    }

    /**
     * Keeps the task in a field so that onDestroy can cancel it if it is still running.
     */
    private void loadContacts() {
        loadTask = new RecipientLoadTask(this);
        loadTask.execute();
    }

    /**
     * A single adapter instance serves all three token fields, so To, Cc and Bcc suggest from the
     * same contact array. It needs receiverView, copyView and bccView to be bound already.
     */
    final void initRecipientAdapter() {
        recipientAdapter = new RecipientAdapter(this, this, R.layout.name_address_layout, this.recipients);
        bindRecipientAdapter(receiverView);
        bindRecipientAdapter(copyView);
        bindRecipientAdapter(bccView);
    }

    /**
     * All three are filled by handleIntent. -1 marks an id or edit type that was absent from the
     * intent.
     */
    int emailId;
    int editType = -1;
    String emailType;

    /**
     * Does nothing when the activity was started without an intent. Otherwise a plain address
     * extra, an edit type and an email type/id pair can each prefill the form on their own.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            emailId = intent.getIntExtra(EXTRA_EMAIL_ID, -1);
            editType = intent.getIntExtra(EXTRA_EDIT_TYPE, -1);
            emailType = intent.getStringExtra(EXTRA_EMAIL_TYPE);
            String emailAddress = intent.getStringExtra(EXTRA_EMAIL_ADDRESS);
            // A bare address from the intent is used as both the display name and the address of
            // the token.
            if (!TextUtils.isEmpty(emailAddress)) {
                receiverView.clear();
                receiverView.addObject(new Recipient(emailAddress, emailAddress));
            }
            // For edit type 2, the body starts with six line breaks above a source string, which
            // leaves empty space at the top for typing.
            if (editType == 2) {
                contentEditor.setHtml("<br/><br/><br/><br/><br/><br/>" + ResourceUtils.getString(this, R.string.email_from_source));
            }
            // A non-empty email type triggers a network fetch behind a loading dialog. The email
            // id goes along as read, which can be -1 when the extra was absent.
            if (!StringUtils.isEmpty(emailType)) {
                showProgress(R.string.xlistview_header_hint_loading);
                new GetEmailDataService(this, emailType, emailId).fetch(new EmailFetchCallback(this));
            }
        }
    }

    /**
     * Prefills the form as a copy of the message: the same To and Cc tokens, the same subject and
     * the original HTML body. It also stores the email so that its original attachments become
     * protected.
     */
    void fillFromEmail(Email email) {
        this.email = email;
        contentEditor.focusEditor();
        receiverView.clear();
        // The null test goes through RecipientUtils.toRecipients, but the loop then reads the raw
        // getTo array directly to build each token.
        if (RecipientUtils.toRecipients(email.getTo()) != null) {
            receiverView.clear();
            for (int i = 0; i < email.getTo().length; i++) {
                receiverView.addObject(new Recipient(email.getTo()[i].getPersonal(), email.getTo()[i].getAddress()));
            }
        }
        // A non-empty Cc list expands the extra-recipient panel and hides the collapsed hint, so
        // the Cc tokens are visible straight away.
        if (email.getCc() != null && email.getCc().length > 0) {
            copyView.clear();
            moreInfoLayout.setVisibility(View.VISIBLE);
            lessInfoText.setVisibility(View.GONE);
            hasCopyRecipients = true;
            for (int i = 0; i < email.getCc().length; i++) {
                copyView.addObject(new Recipient(email.getCc()[i].getPersonal(), email.getCc()[i].getAddress()));
            }
        }
        String subject = email.getSubject();
        // An empty or null subject is replaced by a placeholder string, so the subject field is
        // never left blank after a prefill.
        String displaySubject = TextUtils.isEmpty(subject) ? ResourceUtils.getString(this, R.string.email_no_subject) : subject;
        subjectEdit.setText(displaySubject);
        contentEditor.setPadding(0, 0, 0, 0);
        contentEditor.setTextBackgroundColor(Color.parseColor("#d9d9d9"));
        contentEditor.setHtml(email.getContent());
        loadAttachments(email);
    }

    /**
     * Reply prefill. The sender of the original becomes the only To token, the subject is wrapped
     * by the reply format string, and the body is a quoted header block followed by the original
     * content.
     */
    void fillReply(Email email) {
        this.email = email;
        contentEditor.focusEditor();
        receiverView.clear();
        if (RecipientUtils.toRecipient(email.getFrom()) != null) {
            receiverView.addObject(RecipientUtils.toRecipient(email.getFrom()));
        }
        String subject = email.getSubject();
        subject = TextUtils.isEmpty(subject) ? ResourceUtils.getString(this, R.string.email_no_subject) : subject;
        subjectEdit.setText(String.format(ResourceUtils.getString(this, R.string.email_reply_format), subject));
        StringBuffer buf = new StringBuffer();
        String mailBgColor = "#d9d9d9";
        // Header separator labelled "original message", followed by a grey rounded box that holds
        // the sender, sent time, To, Cc, Bcc and subject lines.
        buf.append("<br/><br/>\n<div bgcolor=\"white\"><font style=\"font-size:12px\">----- " + "原始邮件" + " -----<font></div>");
        buf.append("<br/><div style=\"background-color:")
                .append(mailBgColor)
                .append(";")
                .append("border-radio:5px;width:auto;height:auto;border-radius:" + " 5px;padding:5px;\">\n\n");
        // The sender address is HTML-encoded before it is placed in both the mailto link and its
        // text. A null sender yields an empty link instead of an exception.
        String fromAddress = TextUtils.htmlEncode(email.getFrom() == null ? "" : String.valueOf(email.getFrom().getAddress()));
        buf.append(
                "发件人:<u><a href=\"mailto:'" + fromAddress + "'\"><font style=\"color:#0099ff\">" + fromAddress
        ).append("</font></a></u>");
        // Each address list is appended after its own labelled line break through
        // RecipientUtils.appendAddresses. The sent date and subject are HTML-encoded, while the
        // address output is appended as returned.
        buf.append("<br/>")
                .append("发件时间:" + TextUtils.htmlEncode(String.valueOf(email.getSentdate()))).append(RecipientUtils.appendAddresses(email.getTo(), new StringBuffer("<br/>" + "收件人" + ":")))
                .append(RecipientUtils.appendAddresses(email.getCc(), new StringBuffer("<br/>" + "抄送" + ":")))
                .append(RecipientUtils.appendAddresses(email.getBcc(), new StringBuffer("<br/>" + "密送" + ":")))
                .append("<br/>").append("主题" + ":" + TextUtils.htmlEncode(subject) + "").append("<br/>\n");
        String buffString = buf.toString();
        // The grey header div is closed first, and the original body is then inserted as raw HTML
        // inside its own div, so its markup renders rather than showing as text.
        buffString += "</div><br/><div>" + email.getContent() + "</div>";
        contentEditor.setHtml(buffString);
        loadAttachments(email);
    }

    /**
     * Forward prefill. It builds the same quoted header and body as a reply but clears the To
     * field for the user to fill, and uses the forward subject format. It does not assign the
     * email field, so no attachment is protected against removal.
     */
    void fillForward(Email email) {
        contentEditor.focusEditor();
        receiverView.clear();
        String subject = email.getSubject();
        subject = TextUtils.isEmpty(subject) ? ResourceUtils.getString(this, R.string.email_no_subject) : subject;
        subjectEdit.setText(String.format(ResourceUtils.getString(this, R.string.email_forward_format), subject));
        StringBuffer buf = new StringBuffer();
        String mailBgColor = "#d9d9d9";
        buf.append("<br/><br/>\n<div bgcolor=\"white\"><font style=\"font-size:12px\">----- " + "原始邮件" + " -----<font></div>");
        buf.append("<br/><div style=\"background-color:")
                .append(mailBgColor)
                .append(";")
                .append("border-radio:5px;width:auto;height:auto;border-radius:" + " 5px;padding:5px;\">\n\n");
        String fromAddress = TextUtils.htmlEncode(email.getFrom() == null ? "" : String.valueOf(email.getFrom().getAddress()));
        buf.append(
                "发件人:<u><a href=\"mailto:'" + fromAddress + "'\"><font style=\"color:#0099ff\">" + fromAddress
        ).append("</font></a></u>");
        buf.append("<br/>")
                .append("发件时间:" + TextUtils.htmlEncode(String.valueOf(email.getSentdate()))).append(RecipientUtils.appendAddresses(email.getTo(), new StringBuffer("<br/>" + "收件人" + ":")))
                .append(RecipientUtils.appendAddresses(email.getCc(), new StringBuffer("<br/>" + "抄送" + ":")))
                .append(RecipientUtils.appendAddresses(email.getBcc(), new StringBuffer("<br/>" + "密送" + ":")))
                .append("<br/>").append("主题" + ":" + TextUtils.htmlEncode(subject) + "").append("<br/>\n");
        String buffString = buf.toString();
        buffString += "</div><br/><div>" + email.getContent() + "</div>";
        contentEditor.setHtml(buffString);
        loadAttachments(email);

    }

    /**
     * Draft prefill. It merges To, Cc and Bcc through addRecipients, which skips tokens already
     * present, and restores the draft's own sender into the hint and the sender field.
     */
    private void fillDraft(Email email) {
        if (email.getTo() != null && email.getTo().length > 0) {
            addRecipients(receiverView, RecipientUtils.toRecipients(email.getTo()));
        }
        if (email.getCc() != null && email.getCc().length > 0) {
            addRecipients(copyView, RecipientUtils.toRecipients(email.getCc()));
        }
        if (email.getBcc() != null && email.getBcc().length > 0) {
            addRecipients(bccView, RecipientUtils.toRecipients(email.getBcc()));
        }
        String subject = email.getSubject();
        subject = TextUtils.isEmpty(subject) ? ResourceUtils.getString(this, R.string.email_no_subject) : subject;
        subjectEdit.setText(subject);
        if (email.getFrom() != null) {
            lessInfoText.setText(String.format(ResourceUtils.getString(this, R.string.email_less_info_hint), email.getFrom().getAddress()));
            sendAddressEdit.setText(email.getFrom().getAddress());
        }
        StringBuffer buf = new StringBuffer();
        String mailBgColor = "#d9d9d9";
        buf.append("<br/><br/>\n<div bgcolor=\"white\"><font style=\"font-size:12px\">----- " + "原始邮件" + " -----<font></div>");
        buf.append("<br/><div style=\"background-color:")
                .append(mailBgColor)
                .append(";")
                .append("border-radio:5px;width:auto;height:auto;border-radius:" + " 5px;padding:5px;\">\n\n");
        String fromAddress = TextUtils.htmlEncode(email.getFrom() == null ? "" : String.valueOf(email.getFrom().getAddress()));
        buf.append(
                "发件人:<u><a href=\"mailto:'" + fromAddress + "'\"><font style=\"color:#0099ff\">" + fromAddress
        ).append("</font></a></u>");
        buf.append("<br/>")
                .append("发件时间:" + TextUtils.htmlEncode(String.valueOf(email.getSentdate()))).append(RecipientUtils.appendAddresses(email.getTo(), new StringBuffer("<br/>" + "收件人" + ":")))
                .append(RecipientUtils.appendAddresses(email.getCc(), new StringBuffer("<br/>" + "抄送" + ":")))
                .append(RecipientUtils.appendAddresses(email.getBcc(), new StringBuffer("<br/>" + "密送" + ":")))
                .append("<br/>").append("主题" + ":" + TextUtils.htmlEncode(subject) + "").append("<br/>\n");
        String buffString = buf.toString();
        buffString += "</div><br/><div>" + email.getContent() + "</div>";
        contentEditor.setHtml(buffString);
        loadAttachments(email);
        // Marks the screen as editing an existing draft, so that a successful sendEmail also calls
        // deleteOldDraft.
        edited = true;
    }

    /**
     * The load runs off the main thread only when the message has attachments. The results come
     * back through ActivityHandler as a MSG_ATTACHMENTS_LOAD message.
     */
    private void loadAttachments(Email email) {
        if (!CollectionUtils.isEmpty(email.getAttachments())) {
            ThreadUtils.submit(new AttachmentLoadRunnable(this, email));
        }
    }

    /**
     * True only after fillDraft has run, and read by sendEmail.
     */
    boolean edited = false;

    @Override
    public void initListener() {
        handler = new ActivityHandler(this);
        attachmentProgress = new ProgressDialog(this);
        attachmentProgress.setMessage(ResourceUtils.getString(this, R.string.xlistview_header_hint_loading));
        ImageView backButton = findViewById(R.id.iv_jiantou);
        TextView actionBarTitle = findViewById(R.id.tv_actionbar);
        ImageView barPicButton = findViewById(R.id.bar_iv_pic);
        sendButton = findViewById(R.id.actionbar_tv_send);
        ImageView filePickButton = findViewById(R.id.write_email_file);
        ImageView picButton = findViewById(R.id.write_email_pic);
        attachCountText = findViewById(R.id.write_email_bt_add_attach);
        addReceiverButton = findViewById(R.id.write_email_add_receiver);
        addCopyButton = findViewById(R.id.write_email_add_copy);
        addBccButton = findViewById(R.id.write_email_add_mi);
        receiverView = findViewById(R.id.write_email_et_receiver);
        copyView = findViewById(R.id.write_email_et_copy);
        lessInfoText = findViewById(R.id.lessInfoTv);
        moreInfoLayout = findViewById(R.id.moreInfoParentL);
        bccView = findViewById(R.id.write_email_et_bline_mi);
        sendAddressEdit = findViewById(R.id.write_email_et_send);
        subjectEdit = findViewById(R.id.write_email_et_subject);
        contentEditor = findViewById(R.id.write_email_et_content);
        attachmentImage = findViewById(R.id.write_email_attachment);
        cloudDiskButton = findViewById(R.id.write_email_yunpan);
        attachCategoryLayout = findViewById(R.id.file_attach_category);
        attachmentList = findViewById(R.id.attachment_container);
        actionBarTitle.setText(ResourceUtils.getString(this, R.string.write_email));
        setSendVisible(false);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setText(ResourceUtils.getString(this, R.string.send));
        // AppConfig.currentAccount must already be set. Its login name becomes the default sender,
        // both in the collapsed hint and in the sender field.
        lessInfoText.setText(String.format(ResourceUtils.getString(this, R.string.email_less_info_hint), AppConfig.currentAccount.getLoginName()));
        sendAddressEdit.setText(AppConfig.currentAccount.getLoginName());
        backButton.setOnClickListener(this);
        barPicButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        picButton.setOnClickListener(this);
        filePickButton.setOnClickListener(this);
        attachCountText.setOnClickListener(this);
        addReceiverButton.setOnClickListener(this);
        addCopyButton.setOnClickListener(this);
        addBccButton.setOnClickListener(this);
        attachmentImage.setOnClickListener(this);
        cloudDiskButton.setOnClickListener(this);

        // The list is created before the adapter and handed to it, so later additions to
        // attachments followed by notifyDataSetChanged refresh the strip.
        attachments = new ArrayList<>();
        fileUploader = new AttachmentUploader(this);
        HorizontalLayoutManager layoutManager = new HorizontalLayoutManager(this, HorizontalLayoutManager.HORIZONTAL, false);
        attachmentList.setLayoutManager(layoutManager);
        attachmentAdapter = new AttachmentAdapter(this, attachments);
        attachmentList.setAdapter(attachmentAdapter);
        attachmentAdapter.setOnAttachmentActionListener(attachmentListener);

        // Fixes the editor at 200dp, converted to pixels for the current screen density, on a
        // transparent background.
        contentEditor.setEditorHeight(DimenUtils.dp2px(this, 200));
        contentEditor.setEditorBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Callbacks from attachment cells: open the panel when the list is empty, remove an attachment
     * with protection for the originals, or open the rename/preview popup.
     */
    AttachmentAdapter.OnAttachmentActionListener attachmentListener = new AttachmentAdapter.OnAttachmentActionListener() {
        @Override
        public void showAttachmentInfo() {
            // Tapping the attachment area opens the attach panel only while there is nothing
            // attached yet.
            if (CollectionUtils.isEmpty(attachments)) {
                toggleAttachPanel();
            }
        }

        @Override
        public void onAttachmentRemoved(int index) {
            // Original attachments are assumed to occupy the front of the list. If the stored
            // email had 2 attachments, indexes 0 and 1 are refused with a toast, while index 2 and
            // above are removed.
            int originalAttachmentCount = 0;
            if (email != null && !CollectionUtils.isEmpty(email.getAttachments())) {
                originalAttachmentCount = email.getAttachments().size();
            }
            if (index < originalAttachmentCount) {
                ToastUtils.show(EditEmailActivity.this, ResourceUtils.getString(EditEmailActivity.this, R.string.cannot_delete_original_attachment));
                return;
            }
            AttachmentAdapter adapter = (AttachmentAdapter) attachmentList.getAdapter();
            adapter.removeItem(index);
            // The badge shows the attachment count, for example "3", or an empty string once the
            // list is empty.
            attachCountText.setText(CollectionUtils.isEmpty(attachments) ? "" : String.valueOf(attachments.size()));
            updateSendButtonState();
        }

        @Override
        public void onAttachmentRename(int index) {
            showRenameDialog(index);
        }
    };

    /**
     * One shared text watcher covers the three recipient fields and the subject. The rich editor
     * reports changes through its own callback, and both paths end in updateSendButtonState.
     */
    private void bindListeners() {
        receiverView.addTextChangedListener(textWatcher);
        copyView.addTextChangedListener(textWatcher);
        bccView.addTextChangedListener(textWatcher);
        subjectEdit.addTextChangedListener(textWatcher);
        contentEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String s) {
                updateSendButtonState();
            }
        });
        setTokenListener(receiverView);
        setTokenListener(copyView);
        setTokenListener(bccView);
        // Focusing any input field hides the attachment category panel.
        bccView.setOnFocusChangeListener(focusListener);
        copyView.setOnFocusChangeListener(focusListener);
        receiverView.setOnFocusChangeListener(focusListener);
        lessInfoText.setOnFocusChangeListener(focusListener);
        subjectEdit.setOnFocusChangeListener(focusListener);
        contentEditor.setOnFocusChangeListener(focusListener);
        lessInfoText.setOnClickListener(new ToggleViewClickListener(this));
    }

    /**
     * INVISIBLE keeps the button's layout space, so neighbouring views do not shift when it is
     * hidden.
     */
    void toggleAddButton(boolean visible, View v) {
        if (visible) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Collapses the extra-recipient panel back to the hint once both Cc and Bcc are empty. It
     * never expands the panel; fillFromEmail and the hint's click listener do that.
     */
    final void updateRecipientVisibility() {
        if (CollectionUtils.isEmpty(copyView.getObjects()) && CollectionUtils.isEmpty(bccView.getObjects())) {
            moreInfoLayout.setVisibility(View.GONE);
            lessInfoText.setVisibility(View.VISIBLE);
            hasCopyRecipients = false;
        }
    }

    /**
     * Shares the single contact adapter and selects a token when it is tapped.
     */
    private void bindRecipientAdapter(RecipientSelectView view) {
        view.setAdapter(recipientAdapter);
        view.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
    }

    /**
     * Each field gets its own token listener, constructed with the field it belongs to.
     */
    private void setTokenListener(RecipientSelectView view) {
        view.setTokenListener(new RecipientTokenListener(this, view));
    }

    /**
     * Field initialisers run before initData, so this watcher exists by the time bindListeners
     * attaches it.
     */
    private TextWatcher textWatcher = new RecipientTextWatcher(this);

    /**
     * Without a logged-in session it shows a toast and schedules the activity to close.
     */
    private void checkLogin() {
        if (!LoginUtils.isLoggedIn(this)) {
            ToastUtils.show(this, "");
            finish();
        }
    }

    /**
     * Offers the draft dialog when any of subject, body or To holds something. For example, a
     * typed subject with an empty body still prompts, while a completely blank form closes at
     * once. Cc, Bcc and attachments are not checked.
     */
    @Override
    public void onBackPressed() {
        if (!(StringUtils.isEmpty(subjectEdit.getText().toString()) && StringUtils.isEmpty(contentEditor.getHtml())
                && StringUtils.isEmpty(receiverView.getText().toString()))) {
            showSaveDraftDialog();
        } else {
            finish();
        }
    }

    /**
     * Hides the soft keyboard first so that the bottom popup is not covered. The popup is built
     * once and reused on later back presses.
     */
    private void showSaveDraftDialog() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);// 隐藏软键盘
        }
        if (draftPopup == null) {
            draftPopup = new ActionPopupWindow(this, new ConfirmDialogListener(this), ResourceUtils.getString(this, R.string.save_drafts),
                    ResourceUtils.getString(this, R.string.not_save_drafts));
        }
        // The back arrow view only supplies a window token for anchoring; the popup is placed at
        // the bottom centre of the window.
        draftPopup.showAtLocation((View) findViewById(R.id.iv_jiantou), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * One button only dismisses the popup; the other scrolls the attachment strip to the pending
     * index before dismissing.
     */
    private View.OnClickListener renameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.send_bt_pai_photo) {
                renamePopup.dismiss();
            } else if (id == R.id.send_bt_photos) {
                attachmentList.smoothScrollToPosition(pendingRenameIndex);
                renamePopup.dismiss();
            }
        }
    };

    /**
     * Unlike the draft popup, a new rename/preview popup is built on every call, and the target
     * index is stored first so that its callbacks can read it.
     */
    private void showRenameDialog(int index) {
        pendingRenameIndex = index;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);// 隐藏软键盘
        }
        renamePopup = new RenamePreviewPopup(this, new AttachmentActionListener(this), "重命名", "预览");
        renamePopup.showAtLocation((View) findViewById(R.id.iv_jiantou), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                attachCategoryLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * On confirm, the draft is saved first, then the activity finishes, then the popup is
     * dismissed.
     */
    private View.OnClickListener saveDraftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.send_bt_pai_photo) {
                draftPopup.dismiss();
            } else if (id == R.id.send_bt_photos) {
                saveDraft();
                finish();
                draftPopup.dismiss();
            }
        }
    };

    /**
     * Only the send button's colour changes: grey when every recipient field, the subject, the
     * body and the attachment list are empty, and blue otherwise. Sending itself is not blocked
     * here; sendEmail does its own To check.
     */
    final void updateSendButtonState() {
        if (TextUtils.isEmpty(receiverView.getText().toString())
                && TextUtils.isEmpty(copyView.getText().toString())
                && TextUtils.isEmpty(bccView.getText().toString())
                && TextUtils.isEmpty(subjectEdit.getText().toString())
                && TextUtils.isEmpty(contentEditor.getHtml())
                && CollectionUtils.isEmpty(attachments)) {
            sendButton.setTextColor(getResources().getColor(R.color.boxEmailContent));
        } else {
            sendButton.setTextColor(getResources().getColor(R.color.elnorenBlue));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_jiantou) {
            onBackPressed();
        } else if (id == R.id.actionbar_tv_send) {
            sendEmail();
        } else if (id == R.id.write_email_bt_add_attach) {
            toggleAttachPanel();
        } else if (id == R.id.write_email_pic) {
            // Opens the photo picker with the camera shown, select mode 1 and a max_num of 100.
            // The picked paths come back under REQUEST_PICK_FILES.
            Intent intent = new Intent(this, PhotoPickerActivity.class);
            intent.putExtra("is_show_camera", true);
            intent.putExtra("select_mode", 1);
            intent.putExtra("max_num", 100);
            startActivityForResult(intent, REQUEST_PICK_FILES);
        } else if (id == R.id.write_email_file) {
            filePickerDialog.show();
        } else if (id == R.id.write_email_attachment) {
            ToastUtils.show(EditEmailActivity.this, R.string.add_from_collection);
        } else if (id == R.id.write_email_yunpan) {
            ToastUtils.show(EditEmailActivity.this, R.string.add_from_yunpan);
        } else if (id == R.id.write_email_add_receiver) {
            startRecipientSelect(REQUEST_RECEIVER);
        } else if (id == R.id.write_email_add_copy) {
            startRecipientSelect(REQUEST_COPY);
        } else if (id == R.id.write_email_add_mi) {
            startRecipientSelect(REQUEST_BCC);
        }
    }

    /**
     * The request code tells onActivityResult which of the three fields receives the chosen
     * contacts.
     */
    private void startRecipientSelect(int requestCode) {
        Intent intent = new Intent(this, RecipientSelectActivity.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Toggles the attach panel with the keyboard hidden. When the panel closes, focus returns to
     * the editor and the keyboard is forced open again, so the user can keep typing.
     */
    private void toggleAttachPanel() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEditor.getWindowToken(), 0);
        int visibility = attachCategoryLayout.getVisibility();
        attachCategoryLayout.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
        if (attachCategoryLayout.getVisibility() == View.GONE) {
            contentEditor.requestFocus();
            imm.showSoftInput(contentEditor, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Builds the file picker once for reuse. Selections are delivered to AttachmentPickCallback.
     */
    private void initFilePicker() {
        FilePickerConfig config = new FilePickerConfig();
        filePickerDialog = new FilePickerDialog(this, config);
        filePickerDialog.setTitle(ResourceUtils.getString(this, R.string.choose_file));
        filePickerDialog.setPositiveButtonText(ResourceUtils.getString(this, R.string.commit));
        filePickerDialog.setNegativeButtonText(ResourceUtils.getString(this, R.string.cancel));
        config.mode = 1;
        config.sortType = 0;
        filePickerDialog.setSelectionListener(new AttachmentPickCallback(this));
    }

    /**
     * Assembles a MailInfo from the current fields and sends it on a background thread. A missing
     * To recipient or no network returns early, leaving the activity open with its contents
     * intact.
     */
    private void sendEmail() {
        MailInfo mailInfo = new MailInfo();
        subjectText = subjectEdit.getText().toString().trim();
        contentHtml = contentEditor.getHtml();
        mailInfo.setReceivers(StringUtils.joinAddresses(receiverView.getObjects()));
        mailInfo.setcReceivers(StringUtils.joinAddresses(copyView.getObjects()));
        mailInfo.setmReceivers(StringUtils.joinAddresses(bccView.getObjects()));
        // Only the To field is required; a message with only Cc or Bcc recipients is refused with
        // a toast.
        if (CollectionUtils.isEmpty(receiverView.getObjects())) {
            ToastUtils.show(this, R.string.recipient_not_null);
            return;
        } else {
            mailInfo.setFromAddress(AppConfig.currentAccount.getLoginName());
            // Empty values are sent as "", so the subject and content are never null in the
            // MailInfo.
            mailInfo.setSubject(TextUtils.isEmpty(subjectText) ? "" : subjectText);
            mailInfo.setContent(TextUtils.isEmpty(contentHtml) ? "" : contentHtml);
            if (!CollectionUtils.isEmpty(attachments)) {
                mailInfo.setAttachmentInfos(attachments);
            }
            // The send starts only when connected. Otherwise the toast appears and the method
            // returns before any draft is deleted or the activity finishes.
            if (NetworkUtils.isConnected(this)) {
                ThreadUtils.execute(new EmailSendRunnable(this, mailInfo));
            } else {
                ToastUtils.showText(this, ResourceUtils.getString(this, R.string.net_err));
                return;
            }
            // When the screen came from a draft, the old draft is deleted after the send has been
            // queued.
            if (edited) {
                deleteOldDraft();
            }
            finish();
        }
    }

    /**
     * Shows a network error when offline. Online, it queues ReplyFlagRunnable only when a source
     * email exists; with no source email nothing is queued.
     */
    public void saveDraft() {
        if (!NetworkUtils.isConnected(this)) {
            ToastUtils.showText(this, ResourceUtils.getString(this, R.string.net_err));
        } else if (email != null) {
            ThreadUtils.submit(new ReplyFlagRunnable(this));
        }
    }

    final void deleteOldDraft() {
        ThreadUtils.submit(new EmailDeleteRunnable(this));
    }

    /**
     * Builds the same MailInfo as sendEmail but without the To check or the network check, queues
     * the save, and closes the screen.
     */
    final void saveAndExit() {
        MailInfo mailInfo = new MailInfo();
        subjectText = subjectEdit.getText().toString().trim();
        contentHtml = contentEditor.getHtml();
        mailInfo.setReceivers(StringUtils.joinAddresses(receiverView.getObjects()));
        mailInfo.setcReceivers(StringUtils.joinAddresses(copyView.getObjects()));
        mailInfo.setmReceivers(StringUtils.joinAddresses(bccView.getObjects()));
        mailInfo.setFromAddress(AppConfig.currentAccount.getLoginName());
        mailInfo.setSubject(TextUtils.isEmpty(subjectText) ? "" : subjectText);
        mailInfo.setContent(TextUtils.isEmpty(contentHtml) ? "" : contentHtml);
        if (!CollectionUtils.isEmpty(attachments)) {
            mailInfo.setAttachmentInfos(attachments);
        }
        ThreadUtils.execute(new EmailSaveRunnable(this, mailInfo));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        // Each picked path becomes an attachment named after the file part of the path. Two
        // photos, for example, add two entries and one adapter refresh.
        if (requestCode == REQUEST_PICK_FILES) {
            ArrayList<String> picked = data.getStringArrayListExtra("picker_result");
            if (!CollectionUtils.isEmpty(picked)) {
                for (int i = 0; i < picked.size(); i++) {
                    String pickedPath = picked.get(i);
                    Attachment attachment = new Attachment();
                    attachment.setFileName(FileUtils.getFileName(pickedPath));
                    attachment.setFilePath(pickedPath);
                    attachments.add(attachment);
                }
                attachmentAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_RECEIVER) {
            // The contact picker returns an ArrayList of Recipient serialised under "select_data";
            // the cast is unchecked.
            ArrayList<Recipient> list = (ArrayList<Recipient>) data.getSerializableExtra("select_data");
            addRecipients(receiverView, list);
        } else if (requestCode == REQUEST_COPY) {
            ArrayList<Recipient> list = (ArrayList<Recipient>) data.getSerializableExtra("select_data");
            addRecipients(copyView, list);
        } else if (requestCode == REQUEST_BCC) {
            ArrayList<Recipient> list = (ArrayList<Recipient>) data.getSerializableExtra("select_data");
            addRecipients(bccView, list);
        }
        // After any accepted result, the send colour and the attachment badge are recomputed,
        // since either recipients or attachments may have changed.
        updateSendButtonState();
        attachCountText.setText(CollectionUtils.isEmpty(attachments) ? "" : String.valueOf(attachments.size()));
    }

    /**
     * Adds tokens in list order and skips any recipient already in the field. The check uses
     * List.contains, so duplicates are judged by Recipient.equals. A null or empty list changes
     * nothing.
     */
    private void addRecipients(RecipientSelectView view, ArrayList<Recipient> list) {
        if (!CollectionUtils.isEmpty(list)) {
            for (Recipient recipient : list) {
                if (!view.getObjects().contains(recipient)) {
                    view.addObject(recipient);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep a destroyed activity alive; a
     * message arriving after the activity has been collected is dropped.
     */
    static class ActivityHandler extends Handler {
        WeakReference<EditEmailActivity> activityRef;

        ActivityHandler(EditEmailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EditEmailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // On MSG_ATTACHMENTS_LOAD, the progress dialog is always dismissed. Non-empty results
            // are appended after the existing attachments, and the strip is refreshed when the
            // adapter exists.
            if (msg.what == AppConfig.MSG_ATTACHMENTS_LOAD) {
                activity.attachmentProgress.dismiss();
                ArrayList<Attachment> entries = (ArrayList<Attachment>) msg.obj;
                if (!CollectionUtils.isEmpty(entries)) {
                    activity.attachments.addAll(entries);
                    if (activity.attachmentAdapter != null) {
                        activity.attachmentAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

}
