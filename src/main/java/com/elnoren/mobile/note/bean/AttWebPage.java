/*
 * Serializable holder for a web page's title, content, logo and url; the shown code only writes
 * these, through setters.
 */
package com.elnoren.mobile.note.bean;

import java.io.Serializable;

public class AttWebPage implements Serializable {
    private String title;
    private String content;
    private String logo;
    private String url;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
