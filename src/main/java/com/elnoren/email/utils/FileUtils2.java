package com.elnoren.email.utils;

import java.io.File;
import java.io.InputStream;

public class FileUtils2 {

    /**
     * The last part of a path, e.g. "a.pdf" for "/sdcard/x/a.pdf".
     */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * Saves the stream as name in the app's attachment directory; returns the file's path, or
     * null when nothing was written.
     */
    public static String saveToFile(String name, InputStream in) {
        File dir = new File(AppContext.getContext().getFilesDir(), "attachments");
        return new FileUtils().saveStreamToFile(in, dir.getAbsolutePath() + "/" + name);
    }
}
