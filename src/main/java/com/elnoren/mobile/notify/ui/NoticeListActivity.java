/*
 * On create, binds an empty string adapter to the list and starts one GET of the notice list. Each
 * reply item is a Map. On result 1 every notice's "title" is added in reply order; otherwise the
 * error is toasted and the list stays empty.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.core.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.gartetor.task.DataTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TDataList;
import com.gartetor.util.ToastUtil;

import java.util.Map;

/**
 * Lists the titles of the user's notices.
 */
public class NoticeListActivity extends BaseActivity {
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        // Built before the task starts because the callback adds to it. The callback runs on the
        // main thread, so adding here is allowed.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lvNotice)).setAdapter(adapter);
        new DataTask<>(this, ApiUrls.getNoticeListUrl(this), Map.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                TDataList<Map> data = (TDataList<Map>) result;
                if (data.getResult() != 1) {
                    ToastUtil.showToast(NoticeListActivity.this, data.getErrorMsg());
                    return;
                }
                for (Map notice : data.getData().getList()) {
                    adapter.add((String) notice.get("title"));
                }
            }
        }).execute();
    }
}
