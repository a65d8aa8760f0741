/*
 * Lists one folder at a time in a multiple-choice list and keeps a set of checked file paths
 * across folder changes. show and each folder tap go through open, which reloads the shared
 * entries list and refreshes the adapter. getView reads entries, the current dir and the selected
 * set to label and check each row. The positive button dismisses, passes the set to the listener
 * if any path is checked, then clears it. The negative button only clears and dismisses.
 */
package com.elnoren.email.filepicker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.filepicker.FilePicker;
import com.elnoren.email.filepicker.model.FilePickerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Browses the device storage: a folder opens on tap (".." goes up), a file is checked on tap,
 * and the positive button hands the checked paths to the selection listener.
 */
public class FilePickerDialog extends Dialog implements AdapterView.OnItemClickListener {

    /**
     * Top of the browsable tree; open adds no ".." row here, so the user cannot go above it.
     */
    private final File root = Environment.getExternalStorageDirectory();
    /**
     * Backs the adapter by reference, so open changes the rows in place and then only needs
     * notifyDataSetChanged.
     */
    private final List<File> entries = new ArrayList<>();
    /**
     * Insertion-ordered and free of duplicates, so the listener gets paths in the order they were
     * checked. Paths stay checked when the user changes folder.
     */
    private final Set<String> selected = new LinkedHashSet<>();
    private final ArrayAdapter<File> adapter;
    private final TextView pathText;
    private final Button positiveButton;
    private final Button negativeButton;
    private FilePicker.OnFilesSelectedListener listener;
    /**
     * Null until the first show; getView reads it, which is safe only because show opens a folder
     * before the list is displayed.
     */
    private File dir;

    public FilePickerDialog(Context context, FilePickerConfig config) {
        super(context);
        setContentView(R.layout.dialog_file_picker);
        pathText = findViewById(R.id.file_picker_path);
        positiveButton = findViewById(R.id.file_picker_ok);
        negativeButton = findViewById(R.id.file_picker_cancel);
        adapter = new ArrayAdapter<File>(context, android.R.layout.simple_list_item_multiple_choice, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
                File file = entries.get(position);
                // The parent folder sits at the top as "..", folders get a trailing "/", and files
                // show their plain name.
                view.setText(file.equals(dir.getParentFile()) ? ".." : file.isDirectory() ? file.getName() + "/" : file.getName());
                view.setChecked(selected.contains(file.getPath()));
                return view;
            }
        };
        ListView listView = findViewById(R.id.file_picker_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is handed over after dismiss and cleared afterwards, so the next
                // show starts with nothing checked.
                dismiss();
                if (listener != null && !selected.isEmpty()) {
                    listener.onFilesSelected(selected.toArray(new String[0]));
                }
                selected.clear();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected.clear();
                dismiss();
            }
        });
    }

    public void setPositiveButtonText(String text) {
        positiveButton.setText(text);
    }

    public void setNegativeButtonText(String text) {
        negativeButton.setText(text);
    }

    public void setSelectionListener(FilePicker.OnFilesSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // Reopens the last folder, rereading its listing so added or removed files appear, or
        // starts at the storage root on the first show.
        open(dir == null ? root : dir);
        super.show();
    }

    private void open(File folder) {
        dir = folder;
        pathText.setText(folder.getPath());
        entries.clear();
        // listFiles returns null for an unreadable or missing folder; the list then holds only the
        // ".." row.
        File[] files = folder.listFiles();
        if (files != null) {
            entries.addAll(Arrays.asList(files));
        }
        // Folders come before files, and each group is ordered by name ignoring case, so "b.txt"
        // follows "A.txt".
        Collections.sort(entries, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        // The parent is added after sorting so it stays at index 0.
        if (!folder.equals(root) && folder.getParentFile() != null) {
            entries.add(0, folder.getParentFile());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = entries.get(position);
        // A folder, including the ".." row, is entered rather than checked.
        if (file.isDirectory()) {
            open(file);
            return;
        }
        // Toggles the path: remove returns true if it was checked; otherwise it is added.
        if (!selected.remove(file.getPath())) {
            selected.add(file.getPath());
        }
        adapter.notifyDataSetChanged();
    }
}
