package com.elnoren.email.filepicker.model;

/**
 * mode: FilePicker.SINGLE_MODE or MULTI_MODE; sortType: 0 by name, otherwise newest first.
 */
public class FilePickerConfig {
    public int mode;
    public int sortType;
}
