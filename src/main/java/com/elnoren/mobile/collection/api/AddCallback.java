/*
 * Reports the outcome of an add-collection request to the user, then passes the raw result on to
 * the caller's callback. A result code of 1 shows the server's message and any other code shows
 * its error message. An empty text shows no toast.
 */
package com.elnoren.mobile.collection.api;

import android.text.TextUtils;

import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TData;
import com.gartetor.util.ToastUtil;

class AddCallback extends TaskCallbackAdapter {

    final CollectionApi api;
    final TaskCallback callback;

    AddCallback(CollectionApi api, TaskCallback callback) {
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        TData data = (TData) result;
        // Only a code of exactly 1 counts as success, so any other value, including 0, takes the
        // error branch.
        if (data.getResult() == 1) {
            if (!TextUtils.isEmpty(data.getMsg())) {
                ToastUtil.showToast(api.context, data.getMsg());
            }
        } else {
            if (!TextUtils.isEmpty(data.getErrorMsg())) {
                ToastUtil.showToast(api.context, data.getErrorMsg());
            }
        }
        // The wrapped callback may be null, and the toast above still appears in that case.
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
