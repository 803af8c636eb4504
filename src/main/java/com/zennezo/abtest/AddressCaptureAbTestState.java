/*
 * Carries an image URL, title and subtitle through a Parcel. writeToParcel writes them in the
 * order imageUrl, title, subtitle, so whatever CREATOR reads back must take them in that same
 * order.
 */
package com.zennezo.abtest;

import android.os.Parcel;
import android.os.Parcelable;

public final class AddressCaptureAbTestState implements Parcelable {

    @Override
    public String toString() {
        return "AddressCaptureABTestState{" +
                "mImageUrl='" + imageUrl + '\'' +
                ", mTitle='" + title + '\'' +
                ", mSubtitle='" + subtitle + '\'' +
                '}';
    }

    public String imageUrl;
    public String title;
    public String subtitle;

    public static final Creator<AddressCaptureAbTestState> CREATOR =
            new androidx.fragment.app.d_2(7);

    /**
     * Returns 0 because only strings are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(title);
        dest.writeString(subtitle);
    }
}
