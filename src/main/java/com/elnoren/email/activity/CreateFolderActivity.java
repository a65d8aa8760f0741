/*
 * Each action opens its own IMAP Store from AppConfig.storeServer, does one step and closes it,
 * all on a worker thread. After the first load and after each successful action, loadFolders
 * replaces the list with the server's current folders. Tapping a row copies its name into the name
 * field, and every action works on that field; the new-name field is read only for a rename. A
 * failed or refused action posts FolderOptionErrorTask with the option's type.
 */
package com.elnoren.email.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.email.R;
import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.enums.FolderOption;
import com.elnoren.email.utils.LogUtils;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

/**
 * The account's folders on the IMAP server: create one, rename or delete the one named.
 */
public class CreateFolderActivity extends BaseEmailActivity implements View.OnClickListener {

    private static final String TAG = "CreateFolderActivity.class";
    private EditText nameEdit;
    private EditText newNameEdit;
    private ArrayAdapter<String> folderAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_folder;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initView();
        initListener();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                loadFolders();
            }
        });
    }

    @Override
    protected void initView() {
        setTitleText(ResourceUtils.getString(this, R.string.create_folder));
        nameEdit = findViewById(R.id.folder_name);
        newNameEdit = findViewById(R.id.folder_new_name);
        // The adapter gets its own empty list, which loadFolders later clears and refills.
        folderAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView folderList = findViewById(R.id.folder_list);
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Lets rename and delete act on a folder without typing its name.
                nameEdit.setText(folderAdapter.getItem(position));
            }
        });
    }

    @Override
    protected void initListener() {
        // The back arrow is routed through onClick, where it finishes the screen.
        findViewById(R.id.iv_jiantou).setOnClickListener(this);
        findViewById(R.id.folder_create).setOnClickListener(this);
        findViewById(R.id.folder_rename).setOnClickListener(this);
        findViewById(R.id.folder_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_jiantou) {
            finish();
        } else if (id == R.id.folder_create) {
            operate(FolderOption.CREATE);
        } else if (id == R.id.folder_rename) {
            operate(FolderOption.RENAME);
        } else if (id == R.id.folder_delete) {
            operate(FolderOption.DELETE);
        }
    }

    private void operate(final FolderOption option) {
        // Both fields are read on the UI thread when the button is tapped, before the worker
        // starts.
        final String name = nameEdit.getText().toString().trim();
        final String newName = newNameEdit.getText().toString().trim();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                try {
                    Store store = connect();
                    Folder folder = store.getFolder(name);
                    if (option == FolderOption.CREATE) {
                        // The conditions short-circuit, so create runs only for a non-empty name
                        // that does not exist yet. An existing "Work" gives done = false and the
                        // error message.
                        done = !name.isEmpty() && !folder.exists() && folder.create(Folder.HOLDS_MESSAGES);
                    } else if (option == FolderOption.RENAME) {
                        // A rename needs both names and an existing source folder; the target
                        // Folder object comes from the same store.
                        done = !name.isEmpty() && !newName.isEmpty() && folder.exists() && folder.renameTo(store.getFolder(newName));
                    } else {
                        // delete(true) also removes any subfolders of the named folder.
                        done = !name.isEmpty() && folder.exists() && folder.delete(true);
                    }
                    store.close();
                } catch (MessagingException e) {
                    // A MessagingException leaves done false, so the user sees the error for this
                    // option.
                    LogUtils.log(TAG, Log.getStackTraceString(e));
                }
                if (done) {
                    // The refresh runs on this same worker thread, right after the change.
                    loadFolders();
                } else {
                    runOnUiThread(new FolderOptionErrorTask(CreateFolderActivity.this, option.getType()));
                }
            }
        });
    }

    /** Runs off the UI thread and shows the server's folders. */
    final void loadFolders() {
        final List<String> names = new ArrayList<>();
        try {
            Store store = connect();
            // The "*" pattern lists folders at every depth, and full names include their parent
            // path.
            for (Folder folder : store.getDefaultFolder().list("*")) {
                names.add(folder.getFullName());
            }
            store.close();
        } catch (MessagingException e) {
            // Whatever was collected before the failure, possibly nothing, still replaces the
            // shown list.
            LogUtils.log(TAG, Log.getStackTraceString(e));
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing before adding replaces the list instead of appending duplicates on each
                // refresh.
                folderAdapter.clear();
                folderAdapter.addAll(names);
            }
        });
    }

    private Store connect() throws MessagingException {
        ServerInfo server = AppConfig.storeServer;
        // Every call makes a new Session with empty Properties; the host, port and credentials go
        // to connect instead.
        Store store = Session.getInstance(new Properties()).getStore("imap");
        store.connect(server.getServerName(), server.getPort(), server.getLoginName(), server.getPassword());
        return store;
    }
}
