/*
 * Holds a list of picked contacts and writes it to a Parcel as a typed list, with each contact
 * written through its own writeToParcel.
 */
package com.elnoren.mobile.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The people picked as receivers, passed between screens as an intent extra.
 */
public class SelPersonInfo implements Parcelable {
    private ArrayList<ContactPersonInfo> items = new ArrayList<>();

    public SelPersonInfo() {
    }

    protected SelPersonInfo(Parcel in) {
        // Replaces the empty default list with the one rebuilt through ContactPersonInfo.CREATOR.
        items = in.createTypedArrayList(ContactPersonInfo.CREATOR);
    }

    public void addItem(ContactPersonInfo item) {
        items.add(item);
    }

    /**
     * Returns the live list, so changes to it change this object.
     */
    public ArrayList<ContactPersonInfo> getItems() {
        return items;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Pairs with createTypedArrayList in the Parcel constructor.
        dest.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SelPersonInfo> CREATOR = new Creator<SelPersonInfo>() {
        @Override
        public SelPersonInfo createFromParcel(Parcel in) {
            return new SelPersonInfo(in);
        }

        @Override
        public SelPersonInfo[] newArray(int size) {
            return new SelPersonInfo[size];
        }
    };
}
