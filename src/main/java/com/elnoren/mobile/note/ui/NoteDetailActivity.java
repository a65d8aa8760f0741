/*
 * Loads one note from the server in the background and fills the title and text views when the
 * task finishes. The url is built from the "noteId" extra. A result code of 1 counts as success;
 * any other code shows the server's error message in the content view instead.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.core.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.AttNote;
import com.gartetor.task.TDataTask;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TData;

/**
 * Shows the note named by the "noteId" extra, as the server gives it: title and text; or
 * the server's error message.
 */
public class NoteDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_detail);
        final TextView titleView = findViewById(R.id.tv_note_title);
        final TextView contentView = findViewById(R.id.tv_note_content);
        String url = ApiUrls.getNoteUrl(this, getIntent().getStringExtra("noteId"));
        // The views are final so the anonymous callback can reach them after onCreate returns.
        new TDataTask<>(this, url, AttNote.class, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                TData<AttNote> data = (TData<AttNote>) result;
                // Only 1 is treated as success; on any other code the title view is left
                // unchanged.
                if (data.getResult() == 1) {
                    titleView.setText(data.getData().getTitle());
                    contentView.setText(data.getData().getContentTxt());
                } else {
                    contentView.setText(data.getErrorMsg());
                }
            }
        }).execute();
    }
}
