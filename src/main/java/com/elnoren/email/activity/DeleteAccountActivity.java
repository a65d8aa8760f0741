/*
 * loadAccounts reads the accounts from AccountApi into a new single-choice adapter, then posts
 * AccountAutoSelectRunnable to pick one. The send button, relabelled as delete, opens the confirm
 * dialog, whose two buttons go to DeleteAccountClickListener. deleteAccount runs
 * AccountCheckRunnable on a worker thread, and its outcome comes back to handler as a Message.
 * selectedUser is the shared state between the list's click listener and the delete path.
 */
package com.elnoren.email.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.elnoren.email.R;
import com.elnoren.email.bean.User;
import com.elnoren.email.dao.AccountApi;
import com.elnoren.email.helper.AutoLoginHelper;
import com.elnoren.email.utils.PreferenceHelper;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.utils.ThreadUtils;
import com.elnoren.email.utils.ToastUtils;

import java.util.List;

/**
 * Lists the stored accounts (the first one selected); the confirm dialog removes the selected
 * one. Removing the account in use leads to the account page.
 */
public class DeleteAccountActivity extends BaseEmailActivity {

    ListView accountListView;
    AccountAdapter accountAdapter;
    User selectedUser;
    Dialog deleteDialog;
    PreferenceHelper preferences;

    /**
     * Created with the no-argument constructor on the UI thread, so messages are handled there.
     * arg1 == 1 means success and arg2 == 1 means the account in use was removed. For example,
     * arg1 1 with arg2 0 reloads the list, while arg1 0 shows the toast whatever arg2 is.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 != 1) {
                ToastUtils.show(DeleteAccountActivity.this, R.string.delete_account_failed);
            } else if (msg.arg2 == 1) {
                startActivity(new Intent(DeleteAccountActivity.this, AccountActivity.class));
                finish();
            } else {
                loadAccounts();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_delete_account;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        preferences = new PreferenceHelper(this, "spConfigInfo");
        initView();
        initListener();
        loadAccounts();
    }

    @Override
    protected void initView() {
        setTitleText(ResourceUtils.getString(this, R.string.delete_account));
        // The send button is reused as the delete button, with new text.
        setSendVisible(true);
        ((android.widget.TextView) findViewById(R.id.actionbar_tv_send)).setText(R.string.attach_delete);
        accountListView = findViewById(R.id.account_list);
        deleteDialog = new Dialog(this);
        // The dialog layout is set here, because initListener looks up tv_confirm and tv_cancel
        // inside it; initView must run first.
        deleteDialog.setContentView(R.layout.dialog_delete_account);
    }

    @Override
    protected void initListener() {
        setBackListener();
        accountListView.setOnItemClickListener(new AccountItemClickListener(this));
        DeleteAccountClickListener dialogListener = new DeleteAccountClickListener(this);
        deleteDialog.findViewById(R.id.tv_confirm).setOnClickListener(dialogListener);
        deleteDialog.findViewById(R.id.tv_cancel).setOnClickListener(dialogListener);
        setSendListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.show();
            }
        });
    }

    final void loadAccounts() {
        // Cleared so that no user from the previous list stays selected after a reload.
        selectedUser = null;
        // A new adapter on each load also resets the checked row to none.
        accountAdapter = new AccountAdapter(this, new AccountApi(this).getAccounts(AutoLoginHelper.getInstance().getRecipients(this)));
        accountListView.setAdapter(accountAdapter);
        // Posting waits until the view's queued work runs, so the selection is applied after the
        // new adapter is in place.
        accountListView.post(new AccountAutoSelectRunnable(this));
    }

    final void deleteAccount(String loginName) {
        // The AccountApi is created here on the UI thread and handed to the worker.
        ThreadUtils.execute(new AccountCheckRunnable(this, new AccountApi(this), loginName));
    }

    static class AccountAdapter extends ArrayAdapter<User> {
        /**
         * -1 means no row is shown as checked.
         */
        private int selectedPosition = -1;

        AccountAdapter(Context context, List<User> users) {
            super(context, android.R.layout.simple_list_item_single_choice, users);
        }

        void setSelectedPosition(int position) {
            selectedPosition = position;
            // Redraws every row, so only the new position shows a check mark.
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
            view.setText(getItem(position).getLoginName());
            // The check comes from selectedPosition, not from the ListView's own choice state, so
            // recycled row views get the right mark.
            view.setChecked(position == selectedPosition);
            return view;
        }
    }
}
