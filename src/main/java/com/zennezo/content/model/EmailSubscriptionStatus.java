/*
 * Maps subscription ids to on/off flags in one HashMap that every accessor reads or writes. The
 * map is filled either by putStatus or from a Parcel. The lookups tell an id with no entry apart
 * from one that is explicitly false.
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EmailSubscriptionStatus implements Parcelable {

    public static final Parcelable.Creator<EmailSubscriptionStatus> CREATOR =
            new Parcelable.Creator<EmailSubscriptionStatus>() {
                @Override
                public EmailSubscriptionStatus createFromParcel(Parcel source) {
                    return new EmailSubscriptionStatus(source);
                }

                @Override
                public EmailSubscriptionStatus[] newArray(int size) {
                    return new EmailSubscriptionStatus[size];
                }
            };

    public EmailSubscriptionStatus() {
    }

    public EmailSubscriptionStatus(Parcel in) {
        // The statuses field initializer runs before this constructor body, so readMap fills an
        // existing, empty map in place.
        in.readMap(statuses, EmailSubscriptionStatus.class.getClassLoader());
    }

    public final Map<String, Boolean> statuses = new HashMap<>();

    @Nullable
    public Boolean getStatus(String id) {
        // Returns null for an id that has no entry.
        return statuses.get(id);
    }

    @NonNull
    public Boolean getStatus(String id, boolean defaultValue) {
        // Only an absent id uses defaultValue; an id stored as false returns false even when the
        // default is true.
        return hasStatus(id) ? getStatus(id) : defaultValue;
    }

    public boolean hasStatus(String id) {
        return statuses.containsKey(id);
    }

    public Set<String> getSubscriptionIds() {
        // Returns the map's live key view, so later putStatus calls show up in it.
        return statuses.keySet();
    }

    public boolean isEmpty() {
        return statuses.isEmpty();
    }

    @Override
    public String toString() {
        return "EmailSubscriptionStatus{" +
                "mStatus=" + statuses +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(statuses);
    }

    public EmailSubscriptionStatus putStatus(String id, boolean status) {
        // A repeated id replaces its earlier status.
        statuses.put(id, status);
        return this;
    }
}
