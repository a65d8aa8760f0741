/*
 * An AsyncTask that fetches a URL in the background and parses the body with Gson into replyClass
 * parameterised by clazz. It POSTs when form pairs are given and GETs when they are null. An empty
 * URL, an empty body, or any exception becomes an instance of replyClass with result 0 and an
 * error message. The callback, when not null, gets the parsed reply on the main thread.
 */
package com.gartetor.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gartetor.common.JsonHelper;
import com.gartetor.core.R;
import com.gartetor.to.TData;
import com.gartetor.util.ErrorUtils;
import com.gartetor.util.HttpUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * GETs the URL (or POSTs the form pairs when given) and parses the reply as TData of the given
 * class. Any failure gives a TData with result 0 and the error message.
 */
public class TDataTask<T> extends AsyncTask<Void, Void, TData> {
    private final Context context;
    private final String url;
    private final List<NameValuePair> params;
    /**
     * TData or a subclass with a public no-argument constructor, used both for parsing and for
     * building error replies.
     */
    private final Class<? extends TData> replyClass;
    private final Class<T> clazz;
    private final TaskCallback callback;

    /**
     * Package-private so subclasses such as DataTask can choose TDataList as the reply class.
     */
    TDataTask(Context context, String url, List<NameValuePair> params, Class<? extends TData> replyClass,
              Class<T> clazz, TaskCallback callback) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.replyClass = replyClass;
        this.clazz = clazz;
        this.callback = callback;
    }

    public TDataTask(Context context, String url, List<NameValuePair> params, Class<T> clazz, TaskCallback callback) {
        this(context, url, params, TData.class, clazz, callback);
    }

    public TDataTask(Context context, String url, Class<T> clazz, TaskCallback callback) {
        this(context, url, null, TData.class, clazz, callback);
    }

    @Override
    protected TData doInBackground(Void... voids) {
        try {
            if (StringUtils.isEmpty(url)) {
                return error(context.getString(R.string.exception_url_is_empty));
            }
            // A non-null but empty params list still POSTs.
            String body = params != null ? HttpUtils.post(url, params) : HttpUtils.get(url);
            if (StringUtils.isEmpty(body)) {
                return error(context.getString(R.string.exception_data_get_error));
            }
            // For example, replyClass TDataList and clazz Map give the type TDataList<Map>, which
            // is what NoticeListActivity casts to.
            return JsonHelper.getInstance().fromJson(body, TypeToken.getParameterized(replyClass, clazz).getType());
        } catch (Exception e) {
            e.printStackTrace();
            // Also covers network and JSON parse errors, so the callback always receives a reply
            // object.
            return error(ErrorUtils.getErrorMessage(context, e));
        }
    }

    private TData error(String message) {
        try {
            // Built by reflection, so an error reply has the same class as a parsed one and
            // callers' casts still hold.
            TData data = replyClass.newInstance();
            data.setResult(0);
            data.setErrorMsg(message);
            return data;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onPostExecute(TData result) {
        // Subclasses that pass a null callback, such as ContactQueryTask, override this method
        // instead.
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
