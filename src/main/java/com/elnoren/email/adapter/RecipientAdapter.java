/*
 * Holds its own copy of the recipients and a list of the checked ones, and marks each row's check
 * box from that list. It maps rows to sections for a side bar. A section is the upper-cased first
 * letter of the full pinyin, or of the name when the pinyin is empty. Anything outside A to Z, and
 * empty keys, fall into '#'.
 */
package com.elnoren.email.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.bean.Recipient;

import java.util.ArrayList;
import java.util.List;

/**
 * The recipient picker's list: name, address and a check mark for the checked ones. Its sections
 * are initial letters (of the full pinyin, else the name), used by the side bar.
 */
public class RecipientAdapter extends BaseAdapter implements SectionIndexer {

    private final Context context;
    private final List<Recipient> recipients = new ArrayList<>();
    /**
     * Only read here when binding rows; changes come through the list returned by
     * getCheckedRecipients.
     */
    private final List<Recipient> checkedRecipients = new ArrayList<>();

    public RecipientAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the entries, so later changes to data do not affect the adapter.
     */
    public void setData(List<Recipient> data) {
        recipients.clear();
        recipients.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list; adding or removing entries changes which boxes show as checked once
     * the rows are bound again.
     */
    public List<Recipient> getCheckedRecipients() {
        return checkedRecipients;
    }

    @Override
    public int getCount() {
        return recipients.size();
    }

    @Override
    public Object getItem(int position) {
        return recipients.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_recipient, parent, false);
        }
        Recipient recipient = recipients.get(position);
        ((TextView) view.findViewById(R.id.name)).setText(recipient.getName());
        ((TextView) view.findViewById(R.id.email)).setText(recipient.getEmail());
        ((CheckBox) view.findViewById(R.id.recipient_check)).setChecked(checkedRecipients.contains(recipient));
        return view;
    }

    @Override
    public Object[] getSections() {
        // Returns null, so no section labels are offered; only the two position mappings are
        // implemented.
        return null;
    }

    /** section is a letter A-Z, or '#' for the rest. */
    @Override
    public int getPositionForSection(int section) {
        // A linear scan that returns the first row of the section, or -1 when no row has that
        // letter. For example, section 'B' with rows Ann, Bob, Bea returns 1.
        for (int i = 0; i < recipients.size(); i++) {
            if (getSectionForPosition(i) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        Recipient recipient = recipients.get(position);
        // Example: pinyin "zhangsan" gives 'Z'. An empty pinyin with the name "3M" gives '3',
        // which maps to '#'.
        String key = TextUtils.isEmpty(recipient.getFullpinyin()) ? recipient.getName() : recipient.getFullpinyin();
        char letter = TextUtils.isEmpty(key) ? '#' : Character.toUpperCase(key.charAt(0));
        return letter >= 'A' && letter <= 'Z' ? letter : '#';
    }
}
