/*
 * Lets the user pick one or more mail recipients from a searchable, indexed list and returns them
 * to the caller. At start the list is filled from RecipientManager's cached JSON, or a progress
 * indicator shows when there is none. An AbstractLoadTask then fetches the list from AccountApi.
 * Both paths go through parseRecipients, which rebuilds allRecipients and hands it to the adapter.
 * Typing filters the list 500 ms after the last change, tapping a row toggles it in the adapter's
 * checked list, and the commit button returns the checked recipients under SELECT_DATA_EXTRA with
 * RESULT_OK.
 */
package com.elnoren.email.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.adapter.RecipientAdapter;
import com.elnoren.email.bean.Recipient;
import com.elnoren.email.dao.AccountApi;
import com.elnoren.email.helper.AutoLoginHelper;
import com.elnoren.email.helper.RecipientManager;
import com.elnoren.email.utils.AbstractLoadTask;
import com.elnoren.email.utils.CollectionUtils;
import com.elnoren.email.utils.LocalRecipientLoader;
import com.elnoren.email.utils.LogUtils;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.view.AutoClearEditText;
import com.elnoren.email.view.recipients.Sidebar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收件人选择
 */
public class RecipientSelectActivity extends BaseActivity{
	/**
	 * Result key whose value is an ArrayList of the checked Recipient objects.
	 */
	public static final String SELECT_DATA_EXTRA = "select_data";
	private static final String TAG = "RecipientSelectActivity.class";
	
	ListView recipientList;
	TextView indexText;
	TextView sendText;
	AutoClearEditText searchEdit;
	Sidebar sideBar;
	RecipientAdapter adapter;
	
	ActivityHandler handler;
	/**
	 * Posted with a delay by the search watcher. It reads the box text when it runs, so it always
	 * filters by the latest text.
	 */
	Runnable delayedRunnable = new Runnable(){

		@Override
		public void run() {
			filterRecipients(searchEdit.getText().toString());
		}
		
	};
	AbstractLoadTask<JSONArray> loadTask;
	
	/**
	 * allRecipients is the full list parseRecipients builds. filteredRecipients is cleared and
	 * refilled on every search.
	 */
	List<Recipient> allRecipients = new ArrayList<Recipient>();
	List<Recipient> filteredRecipients = new ArrayList<Recipient>();
	
	@Override
	protected void init(Bundle savedInstanceState) {
		initViews();
		initData();
		initListeners();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_recipient;
	}

	@Override
	protected void initViews() {
		recipientList = (ListView) findViewById(R.id.recipientLv);
		indexText = (TextView) findViewById(R.id.indexTv);
		initActionBar();
		setActionBarTitle(ResourceUtils.getString(this, R.string.recipient_title));
		searchEdit = (AutoClearEditText) findViewById(R.id.searchView);
		sendText = (TextView) findViewById(R.id.actionbar_tv_send);
		sendText.setVisibility(View.VISIBLE);
		sendText.setText(ResourceUtils.getString(this, R.string.commit));
		// The commit button starts disabled. Its click handler still returns nothing unless at
		// least one recipient is checked.
		setSendEnabled(false);
		sideBar = (Sidebar) findViewById(R.id.side_bar);
		handler = new ActivityHandler(this);
	}

	@Override
	protected void initData() {

		adapter = new RecipientAdapter(this);		
		recipientList.setAdapter(adapter);
		sideBar.setListView(recipientList);
		sideBar.setIndexView(indexText);
		// The cache is loaded first so the list shows at once, and the remote result then replaces
		// it.
		loadCachedRecipients();
		fetchRecipientsRemote();
	}

	private void initListeners() {
		
		recipientList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Recipient recipient = (Recipient) adapter.getItem(position);
				List<Recipient> checked = adapter.getCheckedRecipients();
				// Toggles the row: tapping the same recipient twice leaves it unchecked. The
				// contains check relies on Recipient's equality.
				if (checked.contains(recipient)) {
					checked.remove(recipient);
				} else {
					checked.add(recipient);
				}
				adapter.notifyDataSetChanged();
				
				updateSendButtonColor();
			}
		});
		sendText.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				List<Recipient> checked = adapter.getCheckedRecipients();
				if(!CollectionUtils.isEmpty(checked)){
					Intent extData = new Intent();
					// Wraps the checked list in a new ArrayList for the result extra.
					extData.putExtra(SELECT_DATA_EXTRA, new ArrayList<Recipient>(checked));
					setResult(RESULT_OK, extData);
					finish();
				}
			}
			
		});
		searchEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Resets the delay on every change. For example, three characters typed 200 ms
				// apart trigger a single filter 500 ms after the last one.
				handler.removeCallbacks(delayedRunnable);
				handler.postDelayed(delayedRunnable, 500);
			}
			
		});
		recipientList.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				// Any change of scroll state hides the soft keyboard when some view has focus.
				InputMethodManager manager = 
						(InputMethodManager) RecipientSelectActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				View currentFocus = RecipientSelectActivity.this.getCurrentFocus();
				if(currentFocus!=null)
					manager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	/**
	 * Holds the activity only through a weak reference and handles no messages; it is used only to
	 * post and cancel delayedRunnable.
	 */
	static class ActivityHandler extends Handler{
		WeakReference<Activity> activityRef;
		
		ActivityHandler(Activity activity){
			this.activityRef = new WeakReference<Activity>(activity);
		}
	}

	private void filterRecipients(String filterStr){
		
		// The match is a case-sensitive substring test on email, name, full pinyin and short
		// pinyin. An empty filter matches every entry, so clearing the box brings back the full
		// list. When allRecipients is empty the adapter is left as it was.
		filteredRecipients.clear();
		
		if(!CollectionUtils.isEmpty(allRecipients)){
			Iterator<Recipient> recipientIterator = allRecipients.iterator();
			while(recipientIterator.hasNext()){
				Recipient recipient = recipientIterator.next();
				if(recipient.getEmail().contains(filterStr) || recipient.getName().contains(filterStr) ||
						recipient.getFullpinyin().contains(filterStr) || recipient.getSimplepinyin().contains(filterStr)){
					filteredRecipients.add(recipient);
				}
			}
			
			adapter.setData(filteredRecipients);
		}
	}
	
	final void updateSendButtonColor() {
		if(!CollectionUtils.isEmpty(adapter.getCheckedRecipients())){
			sendText.setTextColor(getResources().getColor(R.color.elnorenBlue));
		} else {
			sendText.setTextColor(getResources().getColor(R.color.boxEmailContent));
		}
	}

	private void loadCachedRecipients() {
		String recipients = RecipientManager.getInstance().getCachedRecipients(this);
		// A missing or empty cache shows the loading progress, which the load task hides when it
		// finishes.
		if(recipients != null && recipients.length() > 0){
			try {
				parseRecipients(new JSONArray(recipients));
			} catch (JSONException e) {
				LogUtils.d(TAG, Log.getStackTraceString(e));
			}
		} else {
			showProgress(R.string.xlistview_header_hint_loading);
		}
	}
	

	private void fetchRecipientsRemote() {
		loadTask = new AbstractLoadTask<JSONArray>(){

			@Override
			protected JSONArray doInBackground(Void... params) {
				return new AccountApi(RecipientSelectActivity.this).getRecipients(
						AutoLoginHelper.getInstance().getRecipients(RecipientSelectActivity.this));
			}
			
			@Override
			protected void onPostExecute(JSONArray results) {
				hideProgress();
				// Drops a pending search, so the list just parsed is what the adapter shows.
				handler.removeCallbacks(delayedRunnable);
				// A null result leaves the list that was loaded from the cache.
				if(results!=null){
					parseRecipients(results);
				}
			}
			
		};
		loadTask.execute();
	}
	
	private void parseRecipients(JSONArray results){
		
		// Entries without "name" are skipped. A missing "simplepinyin", "email" or "fullpinyin"
		// throws before the add, so that entry is skipped and logged.
		if(results != null && results.length() > 0){
			allRecipients.clear();
			LogUtils.d(TAG, "Study Email Data:" + results.toString());
			for(int i = 0;i < results.length();i++){
				try {
					JSONObject object = results.getJSONObject(i);
					Recipient recipient = new Recipient();
					if(object.has("name")){
						recipient.setName(object.getString("name"));
						recipient.setSimplepinyin(object.getString("simplepinyin"));
						recipient.setEmail(object.getString("email"));
						recipient.setFullpinyin(object.getString("fullpinyin"));
						
						allRecipients.add(recipient);
					}
					
					
				} catch (JSONException e) {
					LogUtils.d(TAG, Log.getStackTraceString(e));
				}
			}
			// The whole received array is cached, including entries skipped above, so the next
			// open and other readers of RecipientManager start from it.
			RecipientManager.getInstance().saveRecipients(this, results.toString());
			adapter.setData(allRecipients);
			adapter.notifyDataSetChanged();
		} else{ //加载本地USER.txt
			LogUtils.d(TAG, "Local User.txt");
			allRecipients.clear();
			JSONArray arr = LocalRecipientLoader.load(this);
			for(int i = 0;i < arr.length();i++){
				try {
					JSONObject obj = arr.getJSONObject(i);
					allRecipients.add(new Recipient(obj.getString("name"), obj.getString("email"), 
							obj.getString("fullpinyin"), obj.getString("simplepinyin")));
				} catch (JSONException e) {
					LogUtils.d(TAG, Log.getStackTraceString(e));
				}
			}
			
			adapter.setData(allRecipients);
			adapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling a running task means onPostExecute does not run after the views are gone. The
		// pending filter is removed for the same reason.
		if(loadTask!=null && loadTask.getStatus()==AsyncTask.Status.RUNNING){
			loadTask.cancel(true);
			loadTask = null;
		}
		
		if(handler!=null){
			handler.removeCallbacks(delayedRunnable);
			handler = null;
		}
	}
    	
}
