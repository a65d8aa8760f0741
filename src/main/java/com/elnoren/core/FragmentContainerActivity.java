package com.elnoren.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Shows the fragment class named by the "fragment" extra, with the intent's extras as its
 * arguments.
 */
public class FragmentContainerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restart the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            Fragment fragment = Fragment.instantiate(this, extras.getString("fragment"), extras);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /** A request the fragment made through this activity (not through itself) gets its result too. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode >> 16 == 0) {
            getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(requestCode, resultCode, data);
        }
    }
}
