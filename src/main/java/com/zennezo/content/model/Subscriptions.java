/*
 * Wraps an array of EmailSubscription so that the whole set can travel through one Parcel as a
 * single object.
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class Subscriptions implements Parcelable {

    public static final Parcelable.Creator<Subscriptions> CREATOR = new Parcelable.Creator<Subscriptions>() {
        @Override
        public Subscriptions createFromParcel(Parcel source) {
            return new Subscriptions(source);
        }

        @Override
        public Subscriptions[] newArray(int size) {
            return new Subscriptions[size];
        }
    };

    public final EmailSubscription[] subscriptions;

    public Subscriptions(@NonNull EmailSubscription[] subscriptions) {
        this.subscriptions = subscriptions;
    }

    public Subscriptions(Parcel in) {
        // createTypedArray reads the length and then builds each element through
        // EmailSubscription.CREATOR; this only works because writeToParcel wrote the array with
        // writeTypedArray.
        this.subscriptions = in.createTypedArray(EmailSubscription.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(this.subscriptions, flags);
    }

    /**
     * Returns the stored array itself rather than a copy, so any change a caller makes to its
     * elements shows up in this object.
     */
    public EmailSubscription[] get() {
        return subscriptions;
    }
}
