/*
 * Scans all of external storage for image files when the activity is created and shows them in a
 * grid with check boxes. Taps toggle paths in an ordered selection list, capped at maxNum. The
 * done label returns the selection as the result. A camera shot is written to a file in the
 * external cache; when the capture succeeds, that path is appended to the current selection and
 * returned at once.
 */
package com.elnoren.email.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.email.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks photos from the device storage (and the camera when "is_show_camera" is set), up to
 * "max_num"; result: "picker_result", the chosen paths.
 */
public class PhotoPickerActivity extends Activity {

    public static final String EXTRA_RESULT = "picker_result";
    /**
     * Request code used to recognise the camera's reply in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 1;

    private final List<File> photos = new ArrayList<>();
    /**
     * Keeps tap order, so the returned paths are in the order the user chose them.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private int maxNum;
    private File cameraFile;
    private TextView doneText;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        // Falls back to 9 when the caller gives no limit.
        maxNum = getIntent().getIntExtra("max_num", 9);
        // Walks the whole storage tree inside onCreate, so the grid appears only after the full
        // scan finishes.
        findPhotos(Environment.getExternalStorageDirectory());
        doneText = findViewById(R.id.photo_done);
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(selected);
            }
        });
        View camera = findViewById(R.id.photo_camera);
        camera.setVisibility(getIntent().getBooleanExtra("is_show_camera", false) ? View.VISIBLE : View.GONE);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timestamp in the name gives each capture its own file, and cameraFile
                // remembers it for onActivityResult.
                cameraFile = new File(getExternalCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app writes the full-size picture to this file instead of returning it
                // in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        });
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item_photo_picker, parent, false);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at a quarter of the width and height, so a 4000x3000 photo becomes
                // 1000x750, a sixteenth of the pixels.
                options.inSampleSize = 4;
                ((ImageView) view.findViewById(R.id.photo_image)).setImageBitmap(
                        BitmapFactory.decodeFile(photos.get(position).getPath(), options));
                ((CheckBox) view.findViewById(R.id.photo_check)).setChecked(selected.contains(photos.get(position).getPath()));
                return view;
            }
        };
        GridView grid = findViewById(R.id.photo_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = photos.get(position).getPath();
                // remove returns true if the path was selected, which unselects it. Otherwise the
                // path is added only while below the cap: with maxNum 9 and 9 chosen, tapping a
                // new photo changes nothing.
                if (!selected.remove(path) && selected.size() < maxNum) {
                    selected.add(path);
                }
                // Shows the count against the cap, e.g. "(3/9)" after the commit text.
                doneText.setText(getString(R.string.commit) + " (" + selected.size() + "/" + maxNum + ")");
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Depth-first recursion over every subfolder. Extensions are compared in lower case, so
     * "IMG.JPG" matches.
     */
    private void findPhotos(File dir) {
        File[] files = dir.listFiles();
        // An unreadable folder or a plain file gives null and is skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                findPhotos(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif")) {
                photos.add(file);
            }
        }
    }

    private void finishWith(ArrayList<String> paths) {
        // Always RESULT_OK, even with an empty list.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, paths));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture, or one that left no file, keeps the picker open with its selection
        // unchanged.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile.exists()) {
            // Copies the selection and appends the new photo without the maxNum check.
            ArrayList<String> taken = new ArrayList<>(selected);
            taken.add(cameraFile.getPath());
            finishWith(taken);
        }
    }
}
