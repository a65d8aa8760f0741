/*
 * Shows the topic body, using an empty string when the topic or its content is missing. Each edit
 * of the search box reruns search over the whole body. search builds a fresh SpannableString, so
 * the previous keyword's highlights disappear, then yellow-marks each match and writes the count.
 * When the box is empty it clears the count line.
 */
package com.elnoren.mobile.group.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Topic;

/**
 * Finds the typed text in the topic's body: marks each match and tells how many there are. The
 * "args" extra holds "groupInfo", "topic" and "topicBody".
 */
public class TopicBodySearchActivity extends BaseActivity {
    private String body;
    private TextView tvBody;
    private TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_body_search);
        Topic topicBody = getIntent().getBundleExtra("args").getParcelable("topicBody");
        body = topicBody == null || topicBody.getContent() == null ? "" : topicBody.getContent();
        tvBody = findViewById(R.id.tvBody);
        tvResult = findViewById(R.id.tvResult);
        tvBody.setText(body);
        ((EditText) findViewById(R.id.etSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
    }

    private void search(String keyword) {
        SpannableString text = new SpannableString(body);
        int count = 0;
        // The empty check matters: indexOf("") returns 0, and stepping forward by a length of 0
        // would never end the loop.
        if (!keyword.isEmpty()) {
            // Each search resumes after the previous match, so matches never overlap. For example,
            // "aa" in "aaaa" is found at 0 and 2, giving a count of 2.
            for (int i = body.indexOf(keyword); i >= 0; i = body.indexOf(keyword, i + keyword.length())) {
                text.setSpan(new BackgroundColorSpan(Color.YELLOW), i, i + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                count++;
            }
        }
        tvBody.setText(text);
        tvResult.setText(keyword.isEmpty() ? "" : getString(R.string.topic_search_result, count));
    }
}
