package com.gartetor.task;

import android.content.Context;

import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TDynamicList;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * POSTs the form pairs and parses the reply as a TDataList of the given class. The callback gets
 * the list on result 1, else onFailed.
 */
public class ContactQueryTask<T> extends TDataTask<T> {
    private final TaskCallback callback;

    public ContactQueryTask(Context context, String url, List<NameValuePair> params, Class<T> clazz, TaskCallback callback) {
        super(context, url, params, TDataList.class, clazz, null);
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(TData result) {
        if (result.getResult() == 1 && result.getData() != null) {
            callback.onPostExecute(((TDynamicList<T>) result.getData()).getList());
        } else {
            callback.onFailed();
        }
    }
}
