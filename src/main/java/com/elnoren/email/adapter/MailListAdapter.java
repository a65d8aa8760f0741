/*
 * Binds mail rows in a plain list adapter. In the sent and draft folders, whose names are read
 * from the "spConfigInfo" preferences, a row names the first recipient; elsewhere it names the
 * sender. The view type comes from the mail's seen state and matches a swipe menu type.
 */
package com.elnoren.email.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.bean.Email;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.enums.SwipeMenuType;
import com.elnoren.email.utils.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import javax.mail.internet.InternetAddress;

/**
 * Rows of the mail list. Sent and draft rows name the first recipient, the others the sender.
 * The view type (read or unread) picks the row's swipe menu.
 */
public class MailListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Decided once in the constructor; true when folderName equals the stored sent or draft folder
     * name. folderName must not be null.
     */
    private final boolean showRecipient;
    private List<Email> emails;

    public MailListAdapter(Context context, List<Email> emails, String folderName) {
        this.context = context;
        this.emails = emails;
        PreferenceHelper prefs = new PreferenceHelper(context, "spConfigInfo");
        showRecipient = folderName.equals(prefs.getString("sp_sent_folder_name"))
                || folderName.equals(prefs.getString("sp_draft_folder_name"));
    }

    public void setData(List<Email> emails) {
        this.emails = emails;
        notifyDataSetChanged();
    }

    /**
     * Replaces one row's mail in the current list and redraws.
     */
    public void updateItem(int position, Email email) {
        emails.set(position, email);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return emails.size();
    }

    @Override
    public Object getItem(int position) {
        return emails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * getViewTypeCount is 2, so the READ and UNREAD type values have to be 0 and 1 for the list to
     * recycle rows correctly.
     */
    @Override
    public int getItemViewType(int position) {
        return emails.get(position).isSeen() ? SwipeMenuType.READ.getType() : SwipeMenuType.UNREAD.getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are rebound in full below, since every view, including each icon's
        // visibility, is set on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_email_list, null);
        }
        Email email = emails.get(position);
        InternetAddress address = email.getFrom();
        if (showRecipient) {
            // A sent or draft mail with no To addresses falls back to the unknown name.
            address = email.getTo() != null && email.getTo().length > 0 ? email.getTo()[0] : null;
        }
        String name = context.getString(R.string.email_unknown);
        if (address != null) {
            name = TextUtils.isEmpty(address.getPersonal()) ? address.getAddress() : address.getPersonal();
        }
        ((TextView) convertView.findViewById(R.id.tv_from)).setText(name);
        ((TextView) convertView.findViewById(R.id.tv_subject)).setText(TextUtils.isEmpty(email.getSubject())
                ? context.getString(R.string.email_no_subject) : email.getSubject());
        // HTML bodies are reduced to their text for the preview, and then either kind of body is
        // trimmed.
        String content = email.getContent() == null ? "" : email.getContent();
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(
                (email.isHtml() ? Html.fromHtml(content).toString() : content).trim());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(email.getSentdate() == null ? ""
                : new SimpleDateFormat(AppConfig.DATE_TIME_FORMAT, Locale.CHINA).format(email.getSentdate()));
        // The unread dot becomes INVISIBLE rather than GONE, so read and unread rows keep the same
        // layout; the other icons collapse.
        convertView.findViewById(R.id.receiver_iv_blue).setVisibility(email.isSeen() ? View.INVISIBLE : View.VISIBLE);
        convertView.findViewById(R.id.iv_star).setVisibility(email.isStar() ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.iv_attach).setVisibility(email.isHasAttachment() ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.iv_replied).setVisibility(email.isReplysign() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
