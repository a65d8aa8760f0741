package com.elnoren.email.filepicker.model;

/**
 * The editor sets mode 1 (several files) and sortType 0 (by name), which is how the dialog works.
 */
public class FilePickerConfig {
    public int mode;
    public int sortType;
}
