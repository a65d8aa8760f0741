package com.elnoren.mobile.resource;

/**
 * An item of the resource library: its catalogue (id and name), key and content (a JSON text).
 */
public class Resource {
    private String cataid;
    private String cataName;
    private String key;
    private String content;

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getCataName() {
        return cataName;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
