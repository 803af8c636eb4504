/*
 * Holds one immutable parenting notification: a month, week and day position, plus a title, body,
 * optional link and video fields, and a tracking topic. All nine fields are final and set once by
 * a constructor. Instances are compared by value and passed through an Android Parcel, where
 * writeToParcel and the Parcel constructor must visit the nine fields in the same order. The
 * Parcel constructor is the only path that checks the three non-null strings at runtime; the plain
 * constructor relies on the annotations alone.
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import java.util.Objects;

public class ParentingNotification implements Parcelable {
    public final int month;
    public final int week;
    public final int day;

    @NonNull
    public final String title;
    @NonNull
    public final String body;
    @Nullable
    public final String contentLink;
    @Nullable
    public final String videoId;
    @Nullable
    public final String videoProvider;
    @NonNull
    public final String trackingTopic;

    public ParentingNotification(
            int month,
            int week,
            int day,
            @NonNull String title,
            @NonNull String body,
            @Nullable String contentLink,
            @Nullable String videoId,
            @Nullable String videoProvider,
            @NonNull String trackingTopic
    ) {
        this.month = month;
        this.week = week;
        this.day = day;
        this.title = title;
        this.body = body;
        this.contentLink = contentLink;
        this.videoId = videoId;
        this.videoProvider = videoProvider;
        this.trackingTopic = trackingTopic;
    }

    /*
     * Object methods
     */

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ParentingNotification that = (ParentingNotification) o;
        // Calls title.equals, body.equals and trackingTopic.equals directly, which relies on all
        // three being non-null. The three optional strings go through ObjectsCompat.equals, so
        // null matches null.
        return month == that.month
                && week == that.week
                && day == that.day
                && title.equals(that.title)
                && body.equals(that.body)
                && ObjectsCompat.equals(contentLink, that.contentLink)
                && ObjectsCompat.equals(videoId, that.videoId)
                && ObjectsCompat.equals(videoProvider, that.videoProvider)
                && trackingTopic.equals(that.trackingTopic);
    }

    @Override
    public int hashCode() {
        // ObjectsCompat.hash boxes the three ints and accepts null for the optional strings, which
        // contribute 0. It covers the same nine fields that equals compares.
        return ObjectsCompat.hash(
                month, week, day,
                title,
                body,
                contentLink,
                videoId,
                videoProvider,
                trackingTopic
        );
    }

    /*
     * Parcelable methods
     */

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The layout is three ints, then six strings in declaration order. writeString accepts
        // null, which is how the optional fields travel.
        dest.writeInt(month);
        dest.writeInt(week);
        dest.writeInt(day);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(contentLink);
        dest.writeString(videoId);
        dest.writeString(videoProvider);
        dest.writeString(trackingTopic);
    }

    public ParentingNotification(Parcel in) {
        month = in.readInt();
        week = in.readInt();
        day = in.readInt();
        // requireNonNull throws NullPointerException if the parcel held null in this slot. A bad
        // or misaligned parcel therefore fails here rather than leaving a null in a @NonNull
        // field. The three optional strings below are read without a check.
        title = Objects.requireNonNull(in.readString());
        body = Objects.requireNonNull(in.readString());
        contentLink = in.readString();
        videoId = in.readString();
        videoProvider = in.readString();
        trackingTopic = Objects.requireNonNull(in.readString());
    }

    /**
     * The framework finds this field by name when rebuilding instances. newArray returns an array
     * of nulls.
     */
    public static final Creator<ParentingNotification> CREATOR = new Creator<ParentingNotification>() {
        @Override
        public ParentingNotification createFromParcel(Parcel in) {
            return new ParentingNotification(in);
        }

        @Override
        public ParentingNotification[] newArray(int size) {
            return new ParentingNotification[size];
        }
    };

    public int getMonth() {
        return month;
    }

    public int getWeek() {
        return week;
    }

    public int getDay() {
        return day;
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
    public String getContentLink() {
        return contentLink;
    }

    @Nullable
    public String getVideoId() {
        return videoId;
    }

    @Nullable
    public String getVideoProvider() {
        return videoProvider;
    }

    @NonNull
    public String getTrackingTopic() {
        return trackingTopic;
    }
}
