/*
 * Connects one WebView's page script to native handlers. The constructor turns on JavaScript and
 * exposes this object to the page, and protocols are then registered with addProtocol. Each
 * postMessage call from the page is handed to one protocol. Replies go back through sendResultToJs
 * or executeScript, and activity results are passed on to every protocol.
 */
package com.gartetor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnoren.mobile.webapp.jsprotocal.JsProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of one WebView. Page script calls window.AndroidBridge.postMessage(name, json); the call
 * goes, on the main thread, to the registered protocol whose matchesName is true.
 */
public class WebClient extends WebViewClient {
    public static final String BRIDGE_NAME = "AndroidBridge";

    private final WebView webView;
    /**
     * Kept in order of registration. That order decides which protocol wins when more than one
     * name matches.
     */
    private final List<JsProtocol> protocols = new ArrayList<>();

    /**
     * All three steps are needed for the bridge to work: without JavaScript or the interface,
     * window.AndroidBridge does not exist in the page.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebClient(WebView webView) {
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(this);
        webView.addJavascriptInterface(this, BRIDGE_NAME);
    }

    public void addProtocol(JsProtocol protocol) {
        protocols.add(protocol);
    }

    @JavascriptInterface
    public void postMessage(final String name, final String json) {
        // Bridge calls come on the WebView's own thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Only the first matching protocol handles the message. A name that no protocol
                // matches is dropped without any reply.
                for (JsProtocol protocol : protocols) {
                    if (protocol.matchesName(name)) {
                        protocol.handle(json);
                        return;
                    }
                }
            }
        });
    }

    public void executeScript(String script) {
        webView.evaluateJavascript(script, null);
    }

    public void sendResultToJs(String name, String json) {
        // For name "pick" and json {"a":1}, the script becomes jsBridge.trigger('pick', {"a":1}).
        // The json is inserted as a script literal, not as a quoted string.
        executeScript(String.format("jsBridge.trigger('%s', %s)", name, json));
    }

    public void refresh() {
        webView.reload();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every protocol gets the result, whether or not it started the request. Each protocol
        // filters by requestCode itself.
        for (JsProtocol protocol : protocols) {
            protocol.onActivityResult(requestCode, resultCode, data);
        }
    }
}
