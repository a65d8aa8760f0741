package com.elnoren.mobile.login.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.core.BaseActivity;
import com.elnoren.mobile.R;

/**
 * Shows the user it is given by the "puid" and "uid" extras.
 */
public class LoginInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView userView = new TextView(this);
        userView.setText(getString(R.string.login_info_user, getIntent().getStringExtra("puid"),
                getIntent().getStringExtra("uid")));
        setContentView(userView);
    }
}
