/*
 * Declares the callback through which a file picker hands back the chosen file paths.
 */
package com.elnoren.email.filepicker;

public class FilePicker {

    public interface OnFilesSelectedListener {
        void onFilesSelected(String[] paths);
    }
}
