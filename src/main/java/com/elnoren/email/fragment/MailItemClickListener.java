/*
 * Opens the detail screen for a tapped mail row, passing the folder name, every message number in
 * the fragment's list, and the tapped mail's number and index, with request code 1.
 */
package com.elnoren.email.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elnoren.email.R;
import com.elnoren.email.activity.EmailDetailActivity;
import com.elnoren.email.bean.Email;

import java.util.ArrayList;

class MailItemClickListener implements AdapterView.OnItemClickListener {

    final EmailPullFragment fragment;

    MailItemClickListener(EmailPullFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 is skipped, and rows are offset by one, so position 3 maps to adapter item
        // and emails entry 2.
        if (position != 0) {
            if (fragment.adapter.getCount() > 0) {
                // Replied mails hide the blue marker with GONE; others keep its space with
                // INVISIBLE.
                if (((Email) fragment.adapter.getItem(position - 1)).isReplysign()) {
                    view.findViewById(R.id.receiver_iv_blue).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.receiver_iv_blue).setVisibility(View.INVISIBLE);
                }

                Intent intent = new Intent(fragment.getHostActivity(), EmailDetailActivity.class);

                // Drafts add fromType 0. For the unread folder, fragment.folderName itself is
                // switched to the inbox name, so the change outlasts this click and emailType
                // carries the inbox.
                if (fragment.folderName.equals(fragment.prefs.getString("sp_draft_folder_name"))) {
                    intent.putExtra("fromType", 0);
                } else if (fragment.folderName.equals(fragment.prefs.getString("sp_no_read_folder_name"))) {
                    fragment.folderName = fragment.prefs.getString("sp_inbox_folder_name");
                }

                intent.putExtra("emailType", fragment.folderName);
                ArrayList<String> msgIdList = new ArrayList<>();
                for (int i = 0; i < fragment.emails.size(); i++) {
                    msgIdList.add(String.valueOf(fragment.emails.get(i).getMessageNum()));
                }

                intent.putStringArrayListExtra("message_num_list", msgIdList);//传输邮件message列表
                intent.putExtra("emailId", fragment.emails.get(position - 1).getMessageNum());//当前邮件的message_num
                intent.putExtra("position", (position - 1));
                fragment.startActivityForResult(intent, 1);
            }
            // The loading dialog is dismissed for every nonzero position, even when the adapter is
            // empty.
            fragment.dismissLoadingDialog();
        }
    }
}
