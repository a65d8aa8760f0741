/*
 * init builds an adapter over the folders list and then calls initData. initData fetches the
 * server's folder names through MailClient on a worker thread, drops the current one and appends
 * the rest on the UI thread. The list starts empty and fills once the server answers. If the fetch
 * fails it stays empty, and only a log entry is written.
 */
package com.elnoren.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.email.R;
import com.elnoren.email.utils.LogUtils;
import com.elnoren.email.utils.MailClient;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the server's folders but the mail's own ("emailType"); the chosen one goes back as
 * "folderInfo" with result code 1.
 */
public class ChooseFolderActivity extends BaseActivity {

    /**
     * Backs the adapter directly, so it is changed only on the UI thread and followed by
     * notifyDataSetChanged.
     */
    private final List<String> folders = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        initActionBar();
        setActionBarTitle(ResourceUtils.getString(this, R.string.email_choose_folder));
        ListView listView = (ListView) findViewById(R.id.lv_folders);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, folders);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Result code 1 is used, not RESULT_OK (-1), so a caller has to check for 1.
                setResult(1, new Intent().putExtra("folderInfo", folders.get(position)));
                finish();
            }
        });
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_folder;
    }

    @Override
    protected void initData() {
        final String current = getIntent().getStringExtra("emailType");
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<String> names = MailClient.getInstance(ChooseFolderActivity.this).listFolders();
                    // Removes only the first entry equal to current; if that name is not in the
                    // list, nothing changes.
                    names.remove(current);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The names are appended, not swapped in, so this relies on initData
                            // running once per screen.
                            folders.addAll(names);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    LogUtils.error("ChooseFolderActivity", Log.getStackTraceString(e));
                }
            }
        });
    }
}
