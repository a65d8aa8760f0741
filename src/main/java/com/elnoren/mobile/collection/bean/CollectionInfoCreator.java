/*
 * Rebuilds CollectionInfo objects from a parcel through their Parcel constructor, and creates
 * typed arrays of them when the platform needs them.
 */
package com.elnoren.mobile.collection.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CollectionInfoCreator implements Parcelable.Creator<CollectionInfo> {

    @Override
    public CollectionInfo createFromParcel(Parcel source) {
        return new CollectionInfo(source);
    }

    @Override
    public CollectionInfo[] newArray(int size) {
        return new CollectionInfo[size];
    }
}
