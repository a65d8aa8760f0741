/*
 * Reads the WebViewerParams from the arguments, shows the title, and wires the close button to the
 * viewer callback. It then wraps the WebView in a WebClient with five JS protocols before loading
 * the URL. Activity results reach the client through onActivityResult. The host must call
 * setViewerCallback and pass on results.
 */
package com.elnoren.mobile.webapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.ChapterTransferProtocol;
import com.elnoren.mobile.webapp.jsprotocal.CollectionJsProtocol;
import com.elnoren.mobile.webapp.jsprotocal.CreateHomeworkProtocol;
import com.elnoren.mobile.webapp.jsprotocal.CreateTopicProtocol;
import com.elnoren.mobile.webapp.jsprotocal.SendNoticeProtocol;
import com.gartetor.ui.WebClient;

/**
 * Shows the params' title and loads its URL in a WebView whose client carries the page's calls to
 * the JS protocols.
 */
public class WebAppViewerFragment extends Fragment {

    /** Told when the user closes the viewer. */
    public interface ViewerCallback {
        void onClose();
    }

    private WebClient webClient;
    private ViewerCallback viewerCallback;

    /**
     * Params go into the arguments Bundle, which the fragment manager keeps when it recreates the
     * fragment.
     */
    public static WebAppViewerFragment newInstance(WebViewerParams params) {
        WebAppViewerFragment fragment = new WebAppViewerFragment();
        Bundle args = new Bundle();
        args.putSerializable("webViewerParams", params);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be called before the close button is tapped; with no callback set, the tap throws
     * NullPointerException.
     */
    public void setViewerCallback(ViewerCallback viewerCallback) {
        this.viewerCallback = viewerCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webapp_viewer, container, false);
        // Needs the arguments from newInstance; a fragment made any other way has none.
        WebViewerParams params = (WebViewerParams) getArguments().getSerializable("webViewerParams");
        ((TextView) view.findViewById(R.id.tvTitle)).setText(params.getTitle());
        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewerCallback.onClose();
            }
        });
        WebView webView = view.findViewById(R.id.webView);
        // A new client is built on every view creation, and each protocol gets the host activity
        // and this client.
        webClient = new WebClient(webView);
        Activity activity = getActivity();
        webClient.addProtocol(new CreateTopicProtocol(activity, webClient));
        webClient.addProtocol(new SendNoticeProtocol(activity, webClient));
        webClient.addProtocol(new CreateHomeworkProtocol(activity, webClient));
        webClient.addProtocol(new ChapterTransferProtocol(activity, webClient));
        webClient.addProtocol(new CollectionJsProtocol(activity, webClient));
        // Loaded only after all protocols are registered, so page script can use them from its
        // first calls.
        webView.loadUrl(params.getUrl());
        return view;
    }

    /** The host activity passes on the results of the screens the protocols opened. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // webClient is null until onCreateView has run.
        webClient.onActivityResult(requestCode, resultCode, data);
    }
}
