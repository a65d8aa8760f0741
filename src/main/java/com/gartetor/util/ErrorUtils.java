package com.gartetor.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.gartetor.core.R;
import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ErrorUtils {

    /** A message for the user that tells what kind of failure the exception is. */
    public static String getErrorMessage(Context context, Exception e) {
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return context.getString(R.string.exception_network_error);
        } else if (e instanceof SocketTimeoutException) {
            return context.getString(R.string.exception_timeout);
        } else if (e instanceof JsonParseException) {
            return context.getString(R.string.exception_data_parse_error);
        }
        return context.getString(R.string.exception_unknown, e.getMessage());
    }

    /** Only an activity can finish; any other context counts as alive. */
    public static boolean isContextFinishing(Context context) {
        return context == null || context instanceof Activity && ActivityUtil.isFinishing((Activity) context);
    }

    /** Loads the image URL into view; resource ids of 0 mean no placeholder or error image. */
    public static void loadImage(Context context, ImageView view, String url, int placeholderResId, int errorResId,
                                 boolean skipMemoryCache, boolean centerCrop) {
        DrawableRequestBuilder<String> request = Glide.with(context).load(url).skipMemoryCache(skipMemoryCache);
        if (placeholderResId != 0) {
            request.placeholder(placeholderResId);
        }
        if (errorResId != 0) {
            request.error(errorResId);
        }
        if (centerCrop) {
            request.centerCrop();
        }
        request.into(view);
    }
}
