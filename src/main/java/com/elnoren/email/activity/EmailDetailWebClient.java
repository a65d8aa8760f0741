package com.elnoren.email.activity;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnoren.email.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Intercepts mailto links in the message body and opens the editor to that address instead.
 */
class EmailDetailWebClient extends WebViewClient {

    final EmailDetailActivity activity;

    EmailDetailWebClient(EmailDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("mailto:")) {
            try {
                // Everything after the scheme's colon is URL-decoded as UTF-8; "+" is kept, as
                // in "ann+news@example.com", not read as a space.
                String mailto = URLDecoder.decode(url.substring(url.indexOf(":") + 1).replace("+", "%2B"), "utf-8");
                // A quoted value loses its first and last characters, so "'x'" becomes "x".
                if (mailto.length() > 1 && mailto.startsWith("'") && mailto.endsWith("'")) {
                    mailto = mailto.substring(1, mailto.length() - 1);
                }
                activity.composeToAddress(mailto);
            } catch (UnsupportedEncodingException e) {
                LogUtils.log("EmailDetailActivity", Log.getStackTraceString(e));
            }
            // The WebView never loads the mailto URL, even if decoding failed.
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
