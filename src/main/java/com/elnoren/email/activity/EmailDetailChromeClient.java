/*
 * Chrome client for the detail page's WebView whose JavaScript alert, confirm and prompt hooks all
 * return the base WebChromeClient result, so the WebView's default dialog handling stays in place.
 */
package com.elnoren.email.activity;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class EmailDetailChromeClient extends WebChromeClient {

    final EmailDetailActivity activity;

    EmailDetailChromeClient(EmailDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The base method returns false, which tells the WebView to show its own dialog.
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }
}
