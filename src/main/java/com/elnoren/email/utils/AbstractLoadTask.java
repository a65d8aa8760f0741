package com.elnoren.email.utils;

import android.os.AsyncTask;

/**
 * Loads data in the background; subclasses override doInBackground and take the result in
 * onPostExecute or onResult.
 */
public abstract class AbstractLoadTask<T> extends AsyncTask<Void, Void, T> {

    @Override
    protected void onPostExecute(T result) {
        onResult(result);
    }

    public void onResult(T result) {
    }
}
