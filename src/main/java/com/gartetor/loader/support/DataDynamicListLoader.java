/*
 * Fetches a JSON response in the background and parses it into a TDataDynamicList whose element
 * type is the class passed in. The constructors read the address and optional form pairs from a
 * Bundle. loadInBackground then picks the request form, parses the text with a generic type built
 * at run time, and fills in missing data or list objects. An empty address, an empty response or
 * any thrown exception each yield an object from generateErrorResult rather than an exception.
 * onStartLoading forces a new request every time the loader is started.
 */
package com.gartetor.loader.support;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.gartetor.common.JsonHelper;
import com.gartetor.core.R;
import com.gartetor.to.TDataDynamicList;
import com.gartetor.to.TDynamicList;
import com.gartetor.util.ErrorUtils;
import com.gartetor.util.HttpUtils;
import com.gartetor.util.StringUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

@Deprecated
public class DataDynamicListLoader<T> extends AsyncTaskLoader<TDataDynamicList<T>> {
	protected Context mContext;
	protected String mUrl;
	protected List<NameValuePair> mNameValuePairs;
	protected MultipartEntity mEntity;
	/**
	 * Element class used as the type argument when parsing; it is a raw Class, so the compiler
	 * does not check it against T.
	 */
	private Class mClazz;
	protected boolean mSaveCookies;
	protected boolean mParaUnEncodeUTF_8;
	

	public DataDynamicListLoader(Context context, Bundle bundle, Class clazz, boolean saveCookies) {
		super(context);
		mContext = context;
		mUrl = bundle.getString("url");
		// A missing key leaves the pairs null, and the request then falls back to the entity or to
		// a GET.
		mNameValuePairs = (List<NameValuePair>) bundle.getSerializable("nameValuePairs");
		mClazz = clazz;
		mSaveCookies = saveCookies;
	}
	
	public DataDynamicListLoader(Context context, Bundle bundle, MultipartEntity entity, Class clazz, boolean saveCookies) {
		super(context);
		mContext = context;
		mUrl = bundle.getString("url");
		mNameValuePairs = (List<NameValuePair>) bundle.getSerializable("nameValuePairs");
		mEntity = entity;
		mClazz = clazz;
		mSaveCookies = saveCookies;
	}
	
	public DataDynamicListLoader(Context context, Bundle bundle, Class clazz, boolean saveCookies, boolean paraUnEncodeUTF_8) {
		super(context);
		mContext = context;
		mUrl = bundle.getString("url");
		mNameValuePairs = (List<NameValuePair>) bundle.getSerializable("nameValuePairs");
		mClazz = clazz;
		mSaveCookies = saveCookies;
		mParaUnEncodeUTF_8 = paraUnEncodeUTF_8;
	}

	@Override
	public TDataDynamicList<T> loadInBackground() {
		TDataDynamicList<T> result = null;
		try {
			if (StringUtils.isEmpty(mUrl)) {
				result = generateErrorResult(mContext, null,
						mContext.getString(R.string.exception_url_is_empty));
			} else {
				String dataString = null;
				// Form pairs take priority over the entity, so if both are set only the pairs are
				// sent.
				if (mNameValuePairs != null) {
					dataString = HttpUtils.post(mUrl,
							mNameValuePairs, mSaveCookies,
							mParaUnEncodeUTF_8);
				} else if (mEntity != null) {
					dataString = HttpUtils.post(mUrl,
							mEntity, mSaveCookies);
				} else {
					dataString = HttpUtils
							.get(mUrl, mSaveCookies);
				}
				if (StringUtils.isEmpty(dataString)) {
					result = generateErrorResult(mContext, null,
							mContext.getString(R.string.exception_data_get_error));
				} else {
					// T is erased at run time, so the full type is built by hand: for an element
					// class X this asks the parser for TDataDynamicList<X>.
					result = JsonHelper.getInstance().fromJson(dataString,
							type(TDataDynamicList.class, mClazz));
					// A null parse result throws here and ends in the catch as an error result;
					// missing data or list are replaced with empty ones so callers can read the
					// list without null checks.
					if (result.getData() == null) {
						result.setData(new TDynamicList<T>());
					}
					if (result.getData().getList() == null) {
						result.getData().setList(new ArrayList<T>());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = generateErrorResult(mContext, e, null);
		}
		return result;
	}

	protected TDataDynamicList<T> generateErrorResult(final Context context,
			final Exception e, final String errorMessage) {
		final TDataDynamicList<T> error = new TDataDynamicList<T>();
		// 0 is the result code this loader gives every error object; a given exception's message
		// takes precedence over errorMessage.
		error.setResult(0);
		if (e != null) {
			error.setErrorMsg(ErrorUtils.getErrorMessage(context, e));
		} else {
			error.setErrorMsg(errorMessage);
		}
		return error;
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}

	/**
	 * Returns a ParameterizedType with the given raw class and arguments and no owner type, such
	 * as TDataDynamicList with one element class.
	 */
	static ParameterizedType type(final Class<?> raw, final Type... args) {
		return new ParameterizedType() {
			public Type getRawType() {
				return raw;
			}

			public Type[] getActualTypeArguments() {
				return args;
			}

			public Type getOwnerType() {
				return null;
			}
		};
	}
	
}
