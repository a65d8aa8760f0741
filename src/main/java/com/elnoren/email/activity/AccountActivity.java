/*
 * Both fields are checked on the UI thread, then LoginApi.login runs on a ThreadUtils worker while
 * a progress dialog is shown. Its JSON comes back to the UI thread in onLoginResult. That method
 * closes the progress dialog and either shows a failure toast, or stores the result in
 * AppConfig.loginResult, saves an AccountBind through AccountApi and replaces this screen with
 * EmailPullHomeActivity.
 */
package com.elnoren.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elnoren.email.R;
import com.elnoren.email.app.LoginApi;
import com.elnoren.email.bean.AccountBind;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.AccountApi;
import com.elnoren.email.enums.Account;
import com.elnoren.email.helper.AutoLoginHelper;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.utils.ThreadUtils;
import com.elnoren.email.utils.ToastUtils;

import org.json.JSONObject;

/**
 * Mail login: the address and password log in through LoginApi (which stores the account and
 * its servers); the account becomes the current one and the mailbox home opens.
 */
public class AccountActivity extends BaseEmailActivity implements View.OnClickListener {

    private EditText addressEdit;
    private EditText passwordEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_email_account;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        setTitleText(ResourceUtils.getString(this, R.string.account_login));
        addressEdit = findViewById(R.id.et_account_address);
        passwordEdit = findViewById(R.id.et_account_password);
    }

    @Override
    protected void initListener() {
        setBackListener();
        findViewById(R.id.btn_account_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The address is trimmed but the password is taken as typed, so spaces in a password are
        // kept.
        final String address = addressEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(password)) {
            ToastUtils.show(this, R.string.account_login_empty);
            return;
        }
        // Opened here and closed in onLoginResult, which runs on both the failure and the success
        // path.
        showProgress(R.string.logining_message);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject json = LoginApi.login(address, password);
                // The result is moved back to the UI thread, because the toast, the dialog and
                // startActivity in onLoginResult need it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoginResult(address, json);
                    }
                });
            }
        });
    }

    final void onLoginResult(String address, JSONObject json) {
        hideProgress();
        // optString returns "" for a missing key, so a response with no "error" field counts as
        // success, and any non-empty error text counts as failure.
        if (json == null || !TextUtils.isEmpty(json.optString("error"))) {
            ToastUtils.show(this, R.string.account_login_failed);
            return;
        }
        AppConfig.loginResult = json;
        AccountBind bind = new AccountBind();
        bind.setCurrent(Account.CURRENT.getDefaultValue());
        // The study uid field gets whatever AutoLoginHelper.getRecipients returns for this
        // context.
        bind.setStudyUid(AutoLoginHelper.getInstance().getRecipients(this));
        bind.setLoginName(address);
        new AccountApi(this).save(bind);
        startActivity(new Intent(this, EmailPullHomeActivity.class));
        // Finishing takes the login screen out of the back stack, so Back from the mailbox home
        // does not return here.
        finish();
    }
}
