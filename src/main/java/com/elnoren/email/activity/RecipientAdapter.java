/*
 * Suggestion adapter for the recipient fields: it draws each Recipient as a name and address row
 * and filters by prefix on either one.
 */
package com.elnoren.email.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.bean.Recipient;
import com.elnoren.email.view.recipients.FilterableArrayAdapter;

class RecipientAdapter extends FilterableArrayAdapter<Recipient> {

    final EditEmailActivity activity;

    RecipientAdapter(EditEmailActivity activity, Context context, int resource, Recipient[] objects) {
        super(context, resource, objects);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as is; only a null convertView inflates name_address_layout.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.name_address_layout, parent, false);
        }
        if (getCount() > 0) {
            Recipient recipient = getItem(position);
            // A null item leaves the row with whatever text it last showed.
            if (recipient != null) {
                ((TextView) view.findViewById(R.id.name)).setText(recipient.getName());
                ((TextView) view.findViewById(R.id.email)).setText(recipient.getEmail());
            }
        }
        return view;
    }

    @Override
    protected boolean matches(Recipient obj, String constraint) {
        String s = constraint.toLowerCase();
        if (!TextUtils.isEmpty(obj.getName())) {
            return obj.getName().toLowerCase().startsWith(s) || obj.getEmail().toLowerCase().startsWith(s);
        }
        return obj.getEmail().toLowerCase().startsWith(s);
    }
}
