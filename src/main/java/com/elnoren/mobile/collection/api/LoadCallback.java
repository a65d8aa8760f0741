/*
 * Forwards the result of a collection list load to the caller's callback unchanged and shows no
 * message; a null callback means nothing further happens.
 */
package com.elnoren.mobile.collection.api;

import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallbackAdapter;

class LoadCallback extends TaskCallbackAdapter {

    final CollectionApi api;
    final TaskCallback callback;

    LoadCallback(CollectionApi api, TaskCallback callback) {
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
