/*
 * Holds one immutable week notification made of a week number, a required title and body, and an
 * optional image URL. It can be compared by value, printed, and passed through an Android Parcel
 * whose write and read orders must match.
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

public class PregnancyWeekNotification implements Parcelable {
    public final int week;
    @NonNull
    public final String title;
    @Nullable
    public final String imageUrl;
    @NonNull
    public final String body;

    /**
     * The parameter order is week, title, body, imageUrl, which differs from the field declaration
     * order. Callers passing the strings by position must follow the parameters.
     */
    public PregnancyWeekNotification(
            int week,
            @NonNull String title,
            @NonNull String body,
            @Nullable String imageUrl
    ) {
        this.week = week;
        this.title = title;
        this.imageUrl = imageUrl;
        this.body = body;
    }

    /*
     * Object methods
     */

    @NonNull
    @Override
    public String toString() {
        // A null imageUrl prints as 'null' inside the quotes.
        return "PregnancyNotificationInfo{" +
                "week=" + week +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PregnancyWeekNotification that = (PregnancyWeekNotification) o;
        // Only imageUrl goes through ObjectsCompat.equals, so two notifications without an image
        // are equal when the other three fields match.
        return week == that.week &&
                title.equals(that.title) &&
                body.equals(that.body) &&
                ObjectsCompat.equals(imageUrl, that.imageUrl);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(week, title, body, imageUrl);
    }

    /*
     * Parcelable methods
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes week, title, body, imageUrl, following the constructor's parameter order rather
        // than the field declarations. The reader below uses the same order, so swapping body and
        // imageUrl here would put the image URL into body.
        dest.writeInt(week);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(imageUrl);
    }

    public PregnancyWeekNotification(Parcel in) {
        week = in.readInt();
        title = in.readString();
        body = in.readString();
        imageUrl = in.readString();
    }

    /**
     * Android finds this field by name when unparcelling. newArray returns an array of nulls of
     * the given size.
     */
    public static final Creator<PregnancyWeekNotification> CREATOR = new Creator<PregnancyWeekNotification>() {
        @Override
        public PregnancyWeekNotification createFromParcel(Parcel in) {
            return new PregnancyWeekNotification(in);
        }

        @Override
        public PregnancyWeekNotification[] newArray(int size) {
            return new PregnancyWeekNotification[size];
        }
    };

    public int getWeek() {
        return week;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @NonNull
    public String getBody() {
        return body;
    }

    @Nullable
    public String getImageUrl() {
        return imageUrl;
    }
}
