/*
 * Parcelable state of one file-chooser request: the accept types and capture mode it was opened
 * with, plus the capture output Uri set later. writeToParcel and the Parcel constructor must keep
 * the same order: acceptTypes, captureMode, then a nullable Uri.
 */
package com.zennezo.utils;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class FileChooserParams implements Parcelable {
    public static final Parcelable.Creator<FileChooserParams> CREATOR =
            new Parcelable.Creator<FileChooserParams>() {
                @Override
                public FileChooserParams createFromParcel(Parcel source) {
                    return new FileChooserParams(source);
                }

                @Override
                public FileChooserParams[] newArray(int size) {
                    return new FileChooserParams[size];
                }
            };

    public final String acceptTypes;
    public final String captureMode;

    /**
     * Set by createCameraIntent; stays null when no capture output was prepared.
     */
    public Uri uri;

    public FileChooserParams(String acceptTypes, String captureMode) {
        this.acceptTypes = acceptTypes;
        this.captureMode = captureMode;
    }

    public FileChooserParams(Parcel parcel) {
        this.acceptTypes = parcel.readString();
        this.captureMode = parcel.readString();
        this.uri = ParcelWebUriUtils.readNullableParcelable(
                parcel, Uri.class.getClassLoader(), Uri.class);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.acceptTypes);
        dest.writeString(this.captureMode);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.uri, flags);
    }
}
