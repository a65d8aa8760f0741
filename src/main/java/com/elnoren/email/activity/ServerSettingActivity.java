/*
 * Loads the server settings stored for the login name of the "user" extra and fills the five
 * fields from them. Save builds a new ServerInfo from the fields, keeping the stored login,
 * password and validate flag. It stores that at once, then runs ServerCheck on a worker thread.
 * The check tests SMTP first and then either POP3 or IMAP, depending on the radio button. Any
 * failure stores the settings loaded at start again.
 */
package com.elnoren.email.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.elnoren.email.R;
import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.bean.User;
import com.elnoren.email.dao.AccountStore;
import com.elnoren.email.utils.MailClient;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.utils.ThreadUtils;
import com.elnoren.email.utils.ToastUtils;

/**
 * Shows and edits the "user" account's incoming (IMAP or POP3) and SMTP servers. Save stores the
 * edits and checks SMTP and the chosen incoming server; a failed check puts the old settings back.
 */
public class ServerSettingActivity extends BaseEmailActivity implements View.OnClickListener {

    private EditText storeHostEdit;
    private EditText imapPortEdit;
    private EditText pop3PortEdit;
    private EditText smtpHostEdit;
    private EditText smtpPortEdit;
    private RadioButton pop3Radio;
    private AccountStore accountStore;
    private ServerInfo savedInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_server_setting;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The activity needs a User in the "user" extra; its login name picks the stored settings.
        User user = (User) getIntent().getSerializableExtra("user");
        accountStore = new AccountStore(this);
        savedInfo = accountStore.getServerInfo(user.getLoginName());
        initView();
        initListener();
        storeHostEdit.setText(savedInfo.getStoreServerName());
        imapPortEdit.setText(String.valueOf(savedInfo.getImapPort()));
        pop3PortEdit.setText(String.valueOf(savedInfo.getPop3Port()));
        smtpHostEdit.setText(savedInfo.getServerName());
        smtpPortEdit.setText(String.valueOf(savedInfo.getPort()));
    }

    @Override
    protected void initView() {
        setTitleText(ResourceUtils.getString(this, R.string.server_setting));
        setSendVisible(true);
        ((android.widget.TextView) findViewById(R.id.actionbar_tv_send)).setText(R.string.server_save);
        storeHostEdit = findViewById(R.id.et_store_host);
        imapPortEdit = findViewById(R.id.et_imap_port);
        pop3PortEdit = findViewById(R.id.et_pop3_port);
        smtpHostEdit = findViewById(R.id.et_smtp_host);
        smtpPortEdit = findViewById(R.id.et_smtp_port);
        pop3Radio = findViewById(R.id.rb_pop3);
    }

    @Override
    protected void initListener() {
        setBackListener();
        setSendListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the host and port fields come from the form; the credentials and validate flag are
        // copied from the stored settings so the check signs in as the same account.
        ServerInfo info = new ServerInfo();
        info.setLoginName(savedInfo.getLoginName());
        info.setPassword(savedInfo.getPassword());
        info.setValidate(savedInfo.isValidate());
        info.setStoreServerName(storeHostEdit.getText().toString().trim());
        info.setServerName(smtpHostEdit.getText().toString().trim());
        // One bad port, such as an empty field, stops the whole save before anything is stored.
        try {
            info.setImapPort(Integer.parseInt(imapPortEdit.getText().toString().trim()));
            info.setPop3Port(Integer.parseInt(pop3PortEdit.getText().toString().trim()));
            info.setPort(Integer.parseInt(smtpPortEdit.getText().toString().trim()));
        } catch (NumberFormatException e) {
            ToastUtils.show(this, R.string.server_check_failed);
            return;
        }
        // MailClient takes the ports from the stored settings, so the edits are stored for the check.
        accountStore.save(info);
        // The radio state is read now, on the UI thread, and handed to the check.
        ThreadUtils.execute(new ServerCheck(info, pop3Radio.isChecked()));
    }

    /**
     * Checks SMTP, then the incoming server; each success starts the next step.
     */
    final class ServerCheck implements Runnable, MailCallback {
        private final ServerInfo info;
        /**
         * The incoming servers are checked with a separate ServerInfo whose server name is the
         * incoming host, with the same login, password and validate flag.
         */
        private final ServerInfo store = new ServerInfo();
        private final boolean pop3;
        /**
         * 0 while SMTP is being checked, 1 for the incoming server.
         */
        private int step;

        ServerCheck(ServerInfo info, boolean pop3) {
            this.info = info;
            this.pop3 = pop3;
            store.setServerName(info.getStoreServerName());
            store.setLoginName(info.getLoginName());
            store.setPassword(info.getPassword());
            store.setValidate(info.isValidate());
        }

        @Override
        public void run() {
            if (step == 0) {
                new MailClient().connectSmtp(info, this);
            } else if (pop3) {
                new MailClient().openPop3Session(store, this);
            } else {
                new MailClient().openImapSession(store, this);
            }
        }

        @Override
        public void onConnected(Object obj) {
            // The first success (step becomes 1) runs this object again for the incoming check.
            // The second (step 2) shows the saved toast and closes the screen.
            if (++step == 1) {
                ThreadUtils.execute(this);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(ServerSettingActivity.this, R.string.server_saved);
                        finish();
                    }
                });
            }
        }

        @Override
        public void onFailure(Object obj) {
            // Either failed step puts the settings loaded at start back into the store. The screen
            // stays open with the user's edits.
            accountStore.save(savedInfo);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(ServerSettingActivity.this, R.string.server_check_failed);
                }
            });
        }
    }
}
