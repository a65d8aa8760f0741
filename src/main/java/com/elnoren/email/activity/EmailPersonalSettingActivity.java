/*
 * Shows the settings screen for one mail account, which arrives as a serialized User under the
 * "user" extra, and handles its taps. The back arrow finishes the screen. The server row passes
 * the same User on to ServerSettingActivity. The delete row removes the account through
 * AccountApi, and when that account is the one currently logged in it also opens the account page.
 */
package com.elnoren.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.bean.User;
import com.elnoren.email.dao.AccountApi;
import com.elnoren.email.helper.AutoLoginHelper;
import com.elnoren.email.utils.ResourceUtils;

/**
 * 邮箱个人设置
 */
public class EmailPersonalSettingActivity extends BaseActivity implements View.OnClickListener{

	// UI
	private TextView titleView;
	private ImageView rightIcon;
	private ImageView backView;
	private LinearLayout deleteLayout;
	private RelativeLayout serverSettingLayout;
	
	/**
	 * Read once in initViews; both the server-setting tap and the delete tap use this same User.
	 */
	private User user;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		initViews();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_email_personal_setting;
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void initViews() {
		// This runs before any listener is set, so the User is in place before the first click can
		// arrive.
		user = (User) getIntent().getSerializableExtra("user");
		
		titleView = (TextView) findViewById(R.id.tv_actionbar);
		rightIcon = (ImageView) findViewById(R.id.bar_iv_pic);
		backView = (ImageView) findViewById(R.id.iv_jiantou);
		deleteLayout = (LinearLayout) findViewById(R.id.delete_ll);
		serverSettingLayout = (RelativeLayout) findViewById(R.id.server_setting_rl);
		
		titleView.setText(ResourceUtils.getString(this, R.string.email_person_setting));
		rightIcon.setVisibility(View.GONE);
		backView.setOnClickListener(this);
		serverSettingLayout.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.iv_jiantou){
			finish();
		} else if(id == R.id.delete_ll){ //删除
			deleteAccount();
		} else if(id == R.id.server_setting_rl){ //服务器设置
			Intent intent = new Intent(this,ServerSettingActivity.class);
			intent.putExtra("user", user);
			startActivity(intent);
		}
	}
	
	private void deleteAccount() {
		
		// The comparison ignores case, so a login name of "Me@x" matches a stored "me@x". Both
		// branches send the same delete request and differ only in whether the account page opens
		// afterwards.
		if(user.getLoginName().equalsIgnoreCase(
				preferences
						.getString("sp_userName"))){ //删除是否为当前登录
			new AccountApi(this).delete(
					AutoLoginHelper.getInstance().getRecipients(this), user.getLoginName());
			openAccountPage();			
		} else {
			new AccountApi(this).delete(
					AutoLoginHelper.getInstance().getRecipients(this), user.getLoginName());
		}
		
	}

	/**
	 * Starts AccountActivity without finishing this screen.
	 */
	private void openAccountPage() {
		
		Intent intent = new Intent(this,AccountActivity.class);
		startActivity(intent);
	}

}
