/*
 * Shared base for the mail screens: it builds a title-less window from the subclass's layout,
 * registers the activity in ActivityStack, opens the spConfigInfo preferences and then runs the
 * subclass's initData. It also drives the common action bar views (title, picture, send and back)
 * and a progress dialog held in a field.
 */
package com.elnoren.email.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.utils.ActivityStack;
import com.elnoren.email.utils.AppCleaner;
import com.elnoren.email.utils.PreferenceHelper;
import com.elnoren.email.utils.ResourceUtils;

public abstract class BaseEmailActivity extends AppCompatActivity {

    ProgressDialog progressDialog;
    protected PreferenceHelper spUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, so this runs ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ActivityStack.getInstance().addActivity(this);
        // The preferences helper is created only if a subclass has not already set it, and
        // initData runs after this so it can read preferences.
        if (spUtils == null) {
            spUtils = new PreferenceHelper(this, "spConfigInfo");
        }
        initData(savedInstanceState);
        AppCleaner.clean(this);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData(Bundle savedInstanceState);

    protected void setTitleText(String title) {
        ((TextView) findViewById(R.id.tv_actionbar)).setText(title);
    }

    protected void setPicVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.bar_iv_pic).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the view's space, so the rest of the action bar
            // does not shift.
            findViewById(R.id.bar_iv_pic).setVisibility(View.INVISIBLE);
        }
    }

    protected void setSendVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.actionbar_tv_send).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.actionbar_tv_send).setVisibility(View.INVISIBLE);
        }
    }

    protected void setSendListener(View.OnClickListener listener) {
        findViewById(R.id.actionbar_tv_send).setOnClickListener(listener);
    }

    protected void setBackListener() {
        findViewById(R.id.iv_jiantou).setOnClickListener(new BackClickListener(this));
    }

    protected void showProgress(int messageId) {
        // Each call makes a new dialog and keeps only the latest one in the field, which is the
        // one hideProgress dismisses.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(ResourceUtils.getString(this, messageId));
        progressDialog.show();
    }

    protected void showProgressText(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    protected void hideProgress() {
        // Does nothing when no dialog is showing; the field is cleared so the next show starts
        // fresh.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
