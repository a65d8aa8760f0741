/*
 * Subclasses fill in init, getLayoutId and initData. The title bar helpers look up fixed view ids
 * (iv_jiantou, tv_actionbar, actionbar_tv_send), so a layout that uses them must contain those
 * views. progressDialog holds the one dialog that showProgress opened and hideProgress closes.
 * initView and initViews are empty hooks to override.
 */
package com.elnoren.email.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.utils.PreferenceHelper;
import com.elnoren.email.utils.ResourceUtils;

/**
 * Base of the detail, setting and recipient screens: sets the layout, opens the "spConfigInfo"
 * preferences and hands over to init.
 */
public abstract class BaseActivity extends AppCompatActivity {

    ProgressDialog progressDialog;
    protected PreferenceHelper preferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before init, so a subclass's findViewById calls in init find their
        // views.
        setContentView(getLayoutId());
        // Created before init, so init and initData in subclasses can already read settings from
        // it.
        preferences = new PreferenceHelper(this, "spConfigInfo");
        init(savedInstanceState);
    }

    protected abstract void init(Bundle savedInstanceState);

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void initActionBar() {
        // Throws a NullPointerException if the layout has no iv_jiantou view.
        findViewById(R.id.iv_jiantou).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected void setActionBarTitle(String title) {
        ((TextView) findViewById(R.id.tv_actionbar)).setText(title);
    }

    /** Shows the send button as active or not by its colour; it stays tappable. */
    protected void setSendEnabled(boolean enabled) {
        ((TextView) findViewById(R.id.actionbar_tv_send)).setTextColor(getResources().getColor(
                enabled ? R.color.elnorenBlue : R.color.boxEmailContent));
    }

    protected void showProgress(int messageId) {
        // Each call makes a new dialog and overwrites the field, so hideProgress can only close
        // the most recent one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(ResourceUtils.getString(this, messageId));
        progressDialog.show();
    }

    protected void hideProgress() {
        // Nothing happens when no dialog was opened or it is already hidden. Clearing the field
        // lets the next showProgress start fresh.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
