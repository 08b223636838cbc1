// Stand-in for the GrowingIO parcel creator of Screenshot (not served).
package com.growingio.android.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

class ScreenshotCreator implements Parcelable.Creator<Screenshot> {
    @Override
    public Screenshot createFromParcel(Parcel in) {
        return new Screenshot(in);
    }

    @Override
    public Screenshot[] newArray(int size) {
        return new Screenshot[size];
    }
}
