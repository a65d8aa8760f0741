/*
 * Home screen that lists mail one folder at a time and switches between folders, accounts and
 * login states. On creation, initListener runs checkLogin, which may log in on the single-thread
 * executor, and looks up the views. initView then wires the clicks and, once loginReady is true,
 * refreshes the recipient cache, shows the inbox and starts mail sync. Each box is an
 * EmailPullFragment built from a folder name kept in the "spConfigInfo" preferences. Fragments
 * added to the container are recorded in fragments so showFragment can hide them and show one,
 * while currentBox tells the title, back key, search and batch edit which box is on screen.
 */
package com.elnoren.email.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.app.LoginApi;
import com.elnoren.email.bean.AccountBind;
import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.AccountApi;
import com.elnoren.email.dao.AccountStore;
import com.elnoren.email.enums.Account;
import com.elnoren.email.enums.EmailEntry;
import com.elnoren.email.fragment.EmailPullFragment;
import com.elnoren.email.helper.AutoLoginHelper;
import com.elnoren.email.helper.RecipientManager;
import com.elnoren.email.utils.MailSyncHelper;
import com.elnoren.email.utils.NetworkUtils;
import com.elnoren.email.utils.PreferenceHelper;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.utils.ThreadUtils;
import com.elnoren.email.utils.ToastUtils;
import com.elnoren.email.view.AccountSwitchPopup;
import com.elnoren.email.view.MoreMenuPopup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 邮箱主视图activity，用于显示邮件内容
 */
public class EmailPullHomeActivity extends BaseEmailActivity implements View.OnClickListener{
	
	
	/**
	 * Action that refreshReceiver listens for. A sender can put MYFOLDER_EXTRA in the broadcast to
	 * open that custom folder instead of the inbox.
	 */
	public static final String REFRESH_ACTION = "com.elnoren.email.refresh.fragment"; 
	private static final String TAG = "EmailPullHomeActivity";
	
	protected ImageView backIcon;
	protected ImageView editIcon;
	protected ImageView pullIcon;
	protected TextView sendText;
	protected TextView titleView;
	private LinearLayout searchArea;
	/**
	 * Holds the logged-in user name, password and uid, plus the server folder name for each
	 * standard box. It is created in initListener before checkLogin reads it.
	 */
	protected PreferenceHelper spConfig;
	protected ImageView menuIcon;
	
	private Fragment inboxFragment;
	Fragment noReadFragment;
	private Fragment draftFragment;
	private Fragment sentFragment;
	private Fragment deleteFragment;
	private Fragment junkFragment;
	private Fragment starFragment;
	private Fragment myFolderFragment;
	
	/**
	 * Fragments this class has added to frame_content. showFragment hides all of them before
	 * showing one, and each show method checks this list before adding its fragment to the
	 * container.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	
	public static final String MYFOLDER_EXTRA = "type_myfolder";
	
	/**
	 * Entry value of the box now on screen, starting at the inbox. It decides the title arrow, the
	 * back key, the search folder, the menu mode and the batch-edit source.
	 */
	int currentBox = EmailEntry.INBOX.getEntry();
	/**
	 * Set by checkLogin. A login that completes later on the worker thread runs initView again.
	 */
	boolean loginReady;
	/**
	 * Set on the worker thread after an account switch succeeds. The next back press starts a new
	 * home activity instead of leaving, then clears the flag.
	 */
	boolean pendingRestart = false;
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		initListener();
		initView();
		
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerRefreshReceiver();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_email_pull_home;
	}

	@Override
	protected void initListener() {
		spConfig = new PreferenceHelper(this, "spConfigInfo");
		// Runs before the views are looked up. With no stored login it opens AccountActivity and
		// finishes this activity. When a network login is needed it returns at once, and the
		// result arrives later on the executor.
		checkLogin();
		
		titleView = (TextView) findViewById(R.id.tv_actionbar);
		sendText = (TextView) findViewById(R.id.actionbar_tv_send);
		searchArea = (LinearLayout) findViewById(R.id.ll_search_area);
		backIcon = (ImageView) findViewById(R.id.iv_jiantou);
		pullIcon = (ImageView) findViewById(R.id.iv_pull);
		editIcon = (ImageView) findViewById(R.id.bar_iv_pic);
		menuIcon = (ImageView) findViewById(R.id.bar_iv_box_menu);
		
		// The box menu icon is shown on this screen; showMenu drops its popup below this icon.
		menuIcon.setVisibility(View.VISIBLE);
		
	}

	@Override
	protected void initView() {
		backIcon.setOnClickListener(this);
		editIcon.setOnClickListener(this);
		menuIcon.setOnClickListener(this);
		searchArea.setOnClickListener(this);
		titleView.setOnClickListener(this);
		
		// The inbox fragment is built even before login, so showInbox and resetToInbox always have
		// an instance. It is put on screen only when loginReady is true; after a late login this
		// method runs again and builds a fresh one.
		createInboxFragment();
		if(loginReady){
			fetchEmailCacheIfNeeded();
			showInbox();
			startSync();
		}
	}

	private void fetchEmailCacheIfNeeded() {
		
		String cachedRecipients = 
				RecipientManager.getInstance().getCachedRecipients(this);
		// A cache that is missing or five characters or shorter counts as empty. For example, "[]"
		// has length 2 and triggers a remote fetch.
		if(TextUtils.isEmpty(cachedRecipients) || cachedRecipients.length() <= 5){
			// The remote call runs off the UI thread through ThreadUtils. The cache is overwritten
			// only when the server returns at least one entry, so an empty reply keeps the old
			// cache.
			ThreadUtils.execute(new Runnable(){
				public void run() {
					JSONArray recipientArr = 
							new AccountApi(EmailPullHomeActivity.this)
								.getRecipients(AutoLoginHelper.getInstance()
										.getRecipients(EmailPullHomeActivity.this));
					if(recipientArr!=null && recipientArr.length() > 0)
						RecipientManager.getInstance()
								.saveRecipients(EmailPullHomeActivity.this, recipientArr.toString());
				}
			});
		}
	}

	final void createInboxFragment() {
		// Replaces any previous inbox instance. The folder name comes from "sp_inbox_folder_name".
		inboxFragment = EmailPullFragment.newInstance(spConfig.getString("sp_inbox_folder_name"));
	}
	

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Sends the broadcast through the same path as a relaunch intent, so a MYFOLDER_EXTRA
			// value in the broadcast selects that folder.
			onNewIntent(intent);
		}
	};
	
	
	private void registerRefreshReceiver() {
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRESH_ACTION);
			
		registerReceiver(refreshReceiver, filter);
	}
	

	private void startSync() {
		new MailSyncHelper(this).start();
	}

	@Override
	protected void onResume() {
		// Puts back the down arrow next to the inbox title; onClick swaps it for the up arrow
		// while the account popup is open.
		if(currentBox == EmailEntry.INBOX.getEntry()){
			titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, 
					getResources().getDrawable(R.mipmap.email_blue_ic_down), null);
		}
		super.onResume();
	}
	

	@Override
	protected void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
		// A new inbox instance is created first, so resetToInbox puts that fresh fragment into the
		// container.
		createInboxFragment();
		String folder = intent.getStringExtra(MYFOLDER_EXTRA);
		if(!TextUtils.isEmpty(folder)){
			showCustomFolder(folder);
		} else {
			resetToInbox();
		}
	}

	final void showInbox(){
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The inbox is added to the container only if fragments does not already hold it.
		// Otherwise this just hides the other fragments and shows the inbox.
		if(!fragments.contains(inboxFragment)){
			fragments.add(inboxFragment);
			ft.add(R.id.frame_content, inboxFragment);
			ft.commitAllowingStateLoss();
		}
		currentBox = EmailEntry.INBOX.getEntry();
		// In the inbox the title shows the logged-in user name with a down arrow. Tapping that
		// title opens the account switcher.
		titleView.setText(spConfig.getString("sp_userName"));
		titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.email_blue_ic_down), null);
		showFragment(inboxFragment);
	}

	final void showNoReadBox(){
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// A new fragment instance is built on every call, and the contains check below is made
		// against that new instance.
		noReadFragment = EmailPullFragment.newInstance(spConfig.getString("sp_no_read_folder_name"));
		if(!fragments.contains(noReadFragment)){
			fragments.add(noReadFragment);
			ft.add(R.id.frame_content, noReadFragment);
			ft.commitAllowingStateLoss();
		}
		setTitleText(ResourceUtils.getString(this, R.string.no_read_box));
		currentBox = EmailEntry.NOREADBOX.getEntry();
		showFragment(noReadFragment);
	}
	
	final void resetToInbox() {
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace removes the fragments now in frame_content before adding the inbox, and
		// commitAllowingStateLoss lets this run from a broadcast after state is saved.
		ft.replace(R.id.frame_content, inboxFragment);
		ft.commitAllowingStateLoss();
		
		// Removing and then adding keeps a single entry for the inbox in fragments, placed at the
		// end.
		fragments.remove(inboxFragment);
		fragments.add(inboxFragment);
		currentBox = EmailEntry.INBOX.getEntry();
		titleView.setText(spConfig.getString("sp_userName"));
		titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.email_blue_ic_down), null);
		showFragment(inboxFragment);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不调用super，不保存状态
	}

	final void showDraftBox(){
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		draftFragment = EmailPullFragment.newInstance(spConfig.getString("sp_draft_folder_name"));
		if(!fragments.contains(draftFragment)){
			fragments.add(draftFragment);
			ft.add(R.id.frame_content, draftFragment);
			ft.commitAllowingStateLoss();
		}
		setTitleText(ResourceUtils.getString(this, R.string.draftbox));
		currentBox = EmailEntry.DRAFTBOX.getEntry();
		showFragment(draftFragment); 
	}
	

	final void showSentBox(){
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		sentFragment = EmailPullFragment.newInstance(spConfig.getString("sp_sent_folder_name"));
		if(!fragments.contains(sentFragment)){
			fragments.add(sentFragment);
			ft.add(R.id.frame_content, sentFragment);
			ft.commitAllowingStateLoss();
		}
		setTitleText(ResourceUtils.getString(this, R.string.sendbox));
		currentBox = EmailEntry.SENTBOX.getEntry();
		showFragment(sentFragment); 
	}
	

	final void showDeleteBox(){
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		deleteFragment = EmailPullFragment.newInstance(spConfig.getString("sp_delete_folder_name"));
		if(!fragments.contains(deleteFragment)){
			fragments.add(deleteFragment);
			ft.add(R.id.frame_content, deleteFragment);
			ft.commitAllowingStateLoss();
		}
		setTitleText(ResourceUtils.getString(this, R.string.deletebox));
		currentBox = EmailEntry.DELETEBOX.getEntry();
		showFragment(deleteFragment);
	}
	

	final void showJunkBox(){
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		junkFragment = EmailPullFragment.newInstance(spConfig.getString("sp_junk_folder_name"));
		if(!fragments.contains(junkFragment)){
			fragments.add(junkFragment);
			ft.add(R.id.frame_content, junkFragment);
			ft.commitAllowingStateLoss();
		}
		setTitleText(ResourceUtils.getString(this, R.string.junkbox));
		currentBox = EmailEntry.JUNKBOX.getEntry();
		showFragment(junkFragment);
	}
	

	final void showStarBox(){
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		starFragment = EmailPullFragment.newInstance(spConfig.getString("sp_star_folder_name"));
		if(!fragments.contains(starFragment)){
			fragments.add(starFragment);
			ft.add(R.id.frame_content, starFragment);
			ft.commitAllowingStateLoss();
		}
		setTitleText(ResourceUtils.getString(this, R.string.starbox));
		currentBox = EmailEntry.STARBOX.getEntry();
		showFragment(starFragment);
	}

	/**
	 * Maps a box entry to the folder name handed to search. STARBOX and NOREADBOX both resolve to
	 * the inbox folder name. A custom folder uses the title text that showCustomFolder set, and an
	 * entry that matches nothing returns null.
	 */
	private String getFolderNameForBox(int box){
		
		String folder = null;
		
		if(box == EmailEntry.INBOX.getEntry()){
			folder = spConfig.getString("sp_inbox_folder_name");
		} else if(box == EmailEntry.DELETEBOX.getEntry()){
			folder = spConfig.getString("sp_delete_folder_name");
		} else if(box == EmailEntry.STARBOX.getEntry()){
			folder = spConfig.getString("sp_inbox_folder_name");
		} else if(box == EmailEntry.SENTBOX.getEntry()){
			folder = spConfig.getString("sp_sent_folder_name");
		} else if(box == EmailEntry.MINEFOLDER.getEntry()){
			folder = titleView.getText().toString();
		} else if(box == EmailEntry.NOREADBOX.getEntry()){
			folder = spConfig.getString("sp_inbox_folder_name");
		} else if(box == EmailEntry.JUNKBOX.getEntry()){
			folder = spConfig.getString("sp_junk_folder_name");
		} else if(box == EmailEntry.DRAFTBOX.getEntry()){
			folder = spConfig.getString("sp_draft_folder_name");
		}
		
		return folder;
	}
	

	/**
	 * Each call builds a new fragment for the named folder and adds it to fragments. replace
	 * clears the container before the new fragment is shown, and the folder name becomes the title
	 * that getFolderNameForBox and startBatchEdit read back.
	 */
	private void showCustomFolder(String folder) {
		
		myFolderFragment = EmailPullFragment.newInstance(folder);
		fragments.add(myFolderFragment);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frame_content, myFolderFragment);
		ft.commitAllowingStateLoss();
		setTitleText(folder);
		currentBox = EmailEntry.MINEFOLDER.getEntry();
		showFragment(myFolderFragment);
	}
	

	/**
	 * Hides every recorded fragment and shows the chosen one in a single transaction.
	 * commitAllowingStateLoss does not throw when called after onSaveInstanceState, which matters
	 * for calls made from the receiver or after an asynchronous login.
	 */
	public void showFragment(Fragment fragment){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for(Fragment fg : fragments){
			ft.hide(fg);	
		}
		ft.show(fragment);
		ft.commitAllowingStateLoss();		
	}
	
    @Override
    public void onBackPressed() { 
    	// The checks run in order: a pending restart comes first, then any non-inbox box goes back
    	// to the inbox, and only from the inbox does the normal back action close the screen.
    	if(pendingRestart){
    		startActivity(new Intent(this, EmailPullHomeActivity.class));
    		pendingRestart = false;
    	} else if(currentBox != EmailEntry.INBOX.getEntry()){
    		showInbox();
    	} else {
    		super.onBackPressed();
    	} 
    }
	
    final Context getContext(){
    	return this;
    }
    
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.iv_jiantou){ //返回
			onBackPressed();
		} else if (id == R.id.ll_search_area) { // 搜索
			Intent intent = new Intent(this, SearchActivity.class);
			// Search receives the folder of the current box. In the star box, for example, that is
			// the inbox folder name.
			intent.putExtra("emailType", getFolderNameForBox(currentBox));
			startActivity(intent);
		} else if(id == R.id.bar_iv_pic){ //发送邮件编辑
			Intent intent = new Intent(this, EditEmailActivity.class);
			intent.putExtra("editType", 2);
			startActivity(intent);
		} else if(id == R.id.bar_iv_box_menu){ //邮件菜单
			showMenu();
		} else if (id == R.id.tv_actionbar && currentBox == EmailEntry.INBOX.getEntry()) {
			titleView
					.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(
									R.mipmap.email_blue_ic_up),
							null);
			showAccountSwitchPopup();
		}
	}

	private void showMenu() {
		MoreMenuPopup popup = new MoreMenuPopup(this, 
				currentBox == EmailEntry.INBOX.getEntry(), currentBox);
		popup.setOnItemClickListener(new MoreMenuListener(popup));
		popup.showAsDropDown(menuIcon);
	}
	
	/**
	 * Receives choices from the more-menu popup. Each handler dismisses the popup before acting.
	 */
	private class MoreMenuListener implements MoreMenuPopup.IItemClickListener{
		private MoreMenuPopup popup;
		
		MoreMenuListener(MoreMenuPopup popup){
			this.popup = popup;
		}
		
		public void onEditInfo() {
			popup.dismiss();
			startBatchEdit();
		}
		
		public void onBoxSelected(int box) {
			popup.dismiss();
			// The inbox returns early so its title keeps the arrow that showInbox sets. Every
			// other box clears the title drawable before switching.
			if (box == EmailEntry.INBOX.getEntry()) {
				showInbox();
				return;
			}
			clearTitleDrawable();
			if (box == EmailEntry.NOREADBOX.getEntry()) {
				showNoReadBox();
			} else if (box == EmailEntry.DRAFTBOX.getEntry()) {
				showDraftBox();
			} else if (box == EmailEntry.SENTBOX.getEntry()) {
				showSentBox();
			} else if (box == EmailEntry.DELETEBOX.getEntry()) {
				showDeleteBox();
			} else if (box == EmailEntry.JUNKBOX.getEntry()) {
				showJunkBox();
			} else if (box == EmailEntry.STARBOX.getEntry()) {
				showStarBox();
			}
		}
	}
	
	final void clearTitleDrawable() {
		titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	}
	

	/**
	 * Sends the current box's folder name as "fromEmailType"; for a custom folder that is the
	 * title text. If the box's fragment reports an empty list, a toast is shown and nothing opens.
	 * When boxFragment is null, for example when no branch matched, the activity opens without the
	 * empty-list check.
	 */
	final void startBatchEdit() {
		Intent intent = new Intent(this,
				BatchEditingEmailActivity.class);
		
		EmailPullFragment boxFragment = null;
		if (currentBox == EmailEntry.INBOX.getEntry()) {
			intent.putExtra("fromEmailType", spConfig.getString("sp_inbox_folder_name"));
			boxFragment = (EmailPullFragment) inboxFragment;
		} else if(currentBox == EmailEntry.NOREADBOX.getEntry()){
			intent.putExtra("fromEmailType", spConfig.getString("sp_no_read_folder_name"));
			boxFragment = (EmailPullFragment) noReadFragment;
		} else if(currentBox == EmailEntry.DRAFTBOX.getEntry()){
			intent.putExtra("fromEmailType", spConfig.getString("sp_draft_folder_name"));
			boxFragment = (EmailPullFragment) draftFragment;
		} else if(currentBox == EmailEntry.DELETEBOX.getEntry()){
			intent.putExtra("fromEmailType", spConfig.getString("sp_delete_folder_name"));
			boxFragment = (EmailPullFragment) deleteFragment;
		} else if(currentBox == EmailEntry.JUNKBOX.getEntry()){
			intent.putExtra("fromEmailType", spConfig.getString("sp_junk_folder_name"));
			boxFragment = (EmailPullFragment) junkFragment;
		} else if(currentBox == EmailEntry.SENTBOX.getEntry()){
			intent.putExtra("fromEmailType", spConfig.getString("sp_sent_folder_name"));
			boxFragment = (EmailPullFragment) sentFragment;
		}  else if(currentBox == EmailEntry.STARBOX.getEntry()){
			intent.putExtra("fromEmailType", spConfig.getString("sp_star_folder_name"));
			boxFragment = (EmailPullFragment) starFragment;
		} else if(currentBox == EmailEntry.MINEFOLDER.getEntry()){
			intent.putExtra("fromEmailType", titleView.getText().toString());
			boxFragment = (EmailPullFragment) myFolderFragment;
		}
		if(boxFragment != null){
			if(boxFragment.isListEmpty()){
				ToastUtils.showLong(this, R.string.email_no_batch_edit_hint);
				return;	
			}
			startActivity(intent);
		} else {
			startActivity(intent);
		}
	}

	/**
	 * *********************************************************************************************************************
	 * 以下为账户切换相关内容
	 * 
	 * *********************************************************************************************************************
	 * 
	 */
	private void showAccountSwitchPopup() {
		
		AccountApi api = new AccountApi(this);
		// The popup lists the accounts that AccountApi returns for the value AutoLoginHelper
		// supplies.
		AccountSwitchPopup popup = new AccountSwitchPopup(this, api.getAccounts(
					AutoLoginHelper.getInstance().getRecipients(this)));
		popup.init();
		popup.setOnAccountClickListener(new AccountSwitchPopup.IAccountItemClickListener(){
			
			public void onItemClick(String account) {
				
				// Tapping the account already logged in does nothing. The comparison is
				// case-sensitive, unlike the one on the personal settings screen.
				boolean isCurrentUser = account.equals(spConfig.getString("sp_userName"));
				if (!isCurrentUser) {
					ServerInfo info = getServerInfo(account);
					if (info != null)
						loginWithServer(info);
					else {
						// 服务器信息为NULL,直接弹出登陆界面
						openAccountActivity();
					}
				}
			}
		});
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// The arrow is restored only in the inbox, because the other boxes cleared the
				// title drawable when they were shown.
				if (currentBox == EmailEntry.INBOX.getEntry()) {
					titleView
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									getResources()
											.getDrawable(
													R.mipmap.email_blue_ic_down),
									null);
				}
			}
		});
		popup.showAsDropDown(titleView);
		
	}
	
	private void loginWithServer(final ServerInfo loginInfo) {
		
		// When offline, only a toast is shown and no progress appears.
		if (!NetworkUtils.isConnected(this)) {
			ToastUtils.showShort(this, R.string.net_err);
		} else{
			showProgress(R.string.logining_message);
			// Runs on the single-thread executor. On success it stores the login result, saves the
			// binding, starts a fresh home activity and finishes. A failed response hides the
			// progress and shows the failure.
			ThreadUtils.executeSingle(new Runnable(){

				@Override
				public void run() {
					// A login counts as successful when the JSON is non-null and its "error" is
					// empty or missing, since optString returns an empty string for a missing key.
					JSONObject json = LoginApi.login(loginInfo);
					if (json != null && TextUtils.isEmpty(json.optString("error"))) {
						AppConfig.loginResult = json;
						// saveAccountBind reads the uid and user name from spConfig at the moment
						// it runs.
						saveAccountBind();
						pendingRestart = true;
						startActivity(new Intent(EmailPullHomeActivity.this, EmailPullHomeActivity.class));
						finish();
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								hideProgress();
								ToastUtils.showShort(EmailPullHomeActivity.this, R.string.account_login_failed);
							}
						});
					}
				}
				
			});
		}
	}

	/**
	 * Builds a new AccountStore on each call. A null result means no server info is stored for the
	 * account, and the caller then opens the login page.
	 */
	final ServerInfo getServerInfo(String account) {
		
		AccountStore store = new AccountStore(this);
		return store.getServerInfo(account);
	}

	/**
	 * Records the current account as a binding marked with Account.CURRENT's default value. It
	 * uses the "sp_uid" and "sp_userName" preferences and the value from AutoLoginHelper, then
	 * saves it through AccountApi.
	 */
	final void saveAccountBind() {
		
		AccountApi api = new AccountApi(this);
		AccountBind bind = new AccountBind();
		bind.setCurrent(Account.CURRENT.getDefaultValue());
		bind.setUid(spConfig.getLong("sp_uid"));
		bind.setStudyUid(AutoLoginHelper.getInstance().getRecipients(this));
		bind.setLoginName(spConfig.getString("sp_userName"));
		api.save(bind);
	}
	
	
	/**
	 * 登录逻辑
	 */
	private void checkLogin() {

		// Only the presence of the "sp_userName" key decides whether a login was ever stored, not
		// its value.
		boolean isAuth = spConfig.contains("sp_userName");
		if (!isAuth) {
			loginReady = false;
			openAccountActivity();
		} else {
			// A result already held in AppConfig.loginResult from earlier in the process skips the
			// network login.
			if(AppConfig.loginResult != null){ // 已登录
				loginReady = true;
			} else {
				final String username = spConfig.getString("sp_userName");
				final String password = spConfig.getString("sp_password");
				if (!NetworkUtils.isConnected(this)) {
					ToastUtils.showShort(this, R.string.net_err);
					loginReady = false;
					openAccountActivity();
				} else {
					showProgress(R.string.logining_message);
					// The request runs only when both username and password are non-empty;
					// otherwise the account page opens.
					if (!TextUtils.isEmpty(username)
							&& !TextUtils.isEmpty(password)) {
						ThreadUtils.executeSingle(new Runnable() {

							@Override
							public void run() {
								JSONObject json = LoginApi.login(username, password);
								if (json != null && TextUtils.isEmpty(json.optString("error"))) {
									AppConfig.loginResult = json;
									loginReady = true;
									// initView ran before the login finished; run it again to show the inbox.
									runOnUiThread(new Runnable() {
										public void run() {
											hideProgress();
											initView();
										}
									});
								} else {
									// loginReady stays false, so no inbox is shown; the account
									// page opens and this activity finishes.
									loginReady = false;
									openAccountActivity();
								}
							}

						});
					} else {
						hideProgress();
						openAccountActivity();
					}
				}
			}
		}
	}
	/**
	 * Finishes this activity after starting AccountActivity, so pressing back from the account
	 * page does not return here.
	 */
	public void openAccountActivity(){
		startActivity(new Intent(this, AccountActivity.class));
		finish();
	}
	

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Pairs with registerRefreshReceiver in initData.
		unregisterReceiver(refreshReceiver);
	}
	
}
