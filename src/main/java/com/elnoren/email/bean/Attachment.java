package com.elnoren.email.bean;

import java.io.Serializable;

/**
 * A file attached to a mail: its name and where it lies on disk.
 */
public class Attachment implements Serializable {

    private String fileName;
    private String filePath;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
