/*
 * Carries an image URL, a title and a subtitle as three strings and lets them pass between Android
 * components as a Parcelable. The Parcel constructor reads the strings back in the same order
 * writeToParcel writes them, and CREATOR hands that constructor to the framework. Setters return
 * the instance, so values can be chained after the no-argument constructor.
 */
package com.zennezo.abtest;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

@SuppressWarnings("WeakerAccess")
public class AddressCaptureContent implements Parcelable {


    @NonNull
    public String mImageUrl;


    @NonNull
    public String mTitle;

    @NonNull
    public String mSubtitle;

    public static final Creator<AddressCaptureContent> CREATOR = new Creator<AddressCaptureContent>() {
        @Override
        public AddressCaptureContent createFromParcel(Parcel in) {
            return new AddressCaptureContent(in);
        }

        @Override
        public AddressCaptureContent[] newArray(int size) {
            return new AddressCaptureContent[size];
        }
    };

    public AddressCaptureContent() {

    }

    /**
     * Reads image URL, title and subtitle in that order; it must stay in step with writeToParcel,
     * or values land in the wrong fields.
     */
    public AddressCaptureContent(Parcel in) {
        mImageUrl = in.readString();
        mTitle = in.readString();
        mSubtitle = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mImageUrl);
        dest.writeString(mTitle);
        dest.writeString(mSubtitle);
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public AddressCaptureContent setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
        return this;
    }

    public AddressCaptureContent setSubtitle(String subtitle) {
        mSubtitle = subtitle;
        return this;
    }

    public AddressCaptureContent setTitle(String title) {
        mTitle = title;
        return this;
    }

    @Override
    public String toString() {
        return "AddressCaptureABTestState{" +
                "mImageUrl='" + mImageUrl + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mSubtitle='" + mSubtitle + '\'' +
                '}';
    }
}
