/*
 * Carries what the web viewer needs: page URL, title and two int flags. It is Serializable so it
 * can travel as an intent extra and inside the fragment's argument Bundle.
 */
package com.elnoren.mobile.webapp;

import java.io.Serializable;

public class WebViewerParams implements Serializable {
    private String url;
    private String title;
    /**
     * Left at 0 unless set. ResourceOpener sets it from the content's "useClientTool".
     */
    private int useClientTool;
    private int showCloseBtnOnForwardPage;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public void setShowCloseBtnOnForwardPage(int showCloseBtnOnForwardPage) {
        this.showCloseBtnOnForwardPage = showCloseBtnOnForwardPage;
    }
}
