package com.elnoren.core;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

/**
 * Base of the app's fragments: the host activity and an in-app broadcast manager once attached,
 * and a view lookup.
 */
public class BaseFragment extends Fragment {
    public Activity activity;
    protected LocalBroadcastManager broadcastManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    protected View findView(View root, int id) {
        return root.findViewById(id);
    }
}
