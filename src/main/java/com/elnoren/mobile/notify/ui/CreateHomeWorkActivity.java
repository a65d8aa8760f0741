/*
 * Displays the course id and a comma-joined list of class names, both taken from a Bundle stored
 * under the "args" extra. Tapping save closes the screen with RESULT_OK.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elnoren.core.BaseActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the course and classes of the "args" extra; saving returns RESULT_OK.
 */
public class CreateHomeWorkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_homework);
        Bundle args = getIntent().getBundleExtra("args");
        // Expects a serialized ArrayList of Clazz under "clazzList"; an empty list leaves the
        // classes line blank.
        ArrayList<Clazz> clazzList = (ArrayList<Clazz>) args.getSerializable("clazzList");
        List<String> names = new ArrayList<>();
        for (Clazz clazz : clazzList) {
            names.add(clazz.getName());
        }
        ((TextView) findViewById(R.id.tvCourse)).setText(args.getString("courseid"));
        ((TextView) findViewById(R.id.tvClasses)).setText(TextUtils.join(", ", names));
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No data Intent is set, so the caller learns only that saving was chosen.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
