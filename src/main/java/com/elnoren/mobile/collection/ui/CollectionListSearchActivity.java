/*
 * Search screen for collections that hosts a CollectionListFragment; it sets its search type and
 * turns automatic search off before calling super.onCreate.
 */
package com.elnoren.mobile.collection.ui;

import android.os.Bundle;

import com.elnoren.core.BaseFragment;
import com.elnoren.mobile.common.BaseSearchActivity;

public class CollectionListSearchActivity extends BaseSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        searchType = 27;
        setAutoSearch(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseFragment createFragment() {
        return new CollectionListFragment();
    }

}
