package com.elnoren.mobile.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.elnoren.core.BaseActivity;
import com.elnoren.core.BaseFragment;
import com.elnoren.mobile.R;

/**
 * A keyword box over the list fragment that createFragment gives. The search button (or, with
 * auto search, each change of the text) lists the fragment's items for the keyword.
 */
public abstract class BaseSearchActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    /** The kind of items searched; set by the subclass. */
    protected int searchType;
    private boolean autoSearch = true;
    private EditText keywordView;
    private BaseFragment fragment;

    protected abstract BaseFragment createFragment();

    public void setAutoSearch(boolean autoSearch) {
        this.autoSearch = autoSearch;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_search);
        keywordView = (EditText) findViewById(R.id.et_keyword);
        findViewById(R.id.btn_search).setOnClickListener(this);
        if (autoSearch) {
            keywordView.addTextChangedListener(this);
        }
        fragment = createFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.search_container, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        ((BaseListFragment<?>) fragment).search(keywordView.getText().toString().trim());
    }

    @Override
    public void afterTextChanged(Editable s) {
        onClick(keywordView);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /** A request the fragment made through this activity (not through itself) gets its result too. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode >> 16 == 0) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
