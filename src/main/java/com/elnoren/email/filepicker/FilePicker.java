package com.elnoren.email.filepicker;

public class FilePicker {

    public static final int SINGLE_MODE = 0;
    public static final int MULTI_MODE = 1;

    public interface OnFilesSelectedListener {
        void onFilesSelected(String[] paths);
    }
}
