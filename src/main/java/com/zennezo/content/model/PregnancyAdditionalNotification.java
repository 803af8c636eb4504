/*
 * Holds one immutable notification tied to a pregnancy week and day. It has a required title and
 * body, and an optional content link, video id and video provider. The seven final fields are set
 * once, either from constructor arguments or from an Android Parcel. equals, hashCode and the
 * parcel methods all cover the same seven fields, and writeToParcel and the Parcel constructor
 * must keep their field order in step.
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import java.util.Objects;

public class PregnancyAdditionalNotification implements Parcelable {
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

    /**
     * Arguments are stored as given. Nothing checks the ranges of week or day, or that title and
     * body are non-null.
     */
    public PregnancyAdditionalNotification(
            int week,
            int day,
            @NonNull String title,
            @NonNull String body,
            @Nullable String contentLink,
            @Nullable String videoId,
            @Nullable String videoProvider
    ) {
        this.week = week;
        this.day = day;
        this.title = title;
        this.body = body;
        this.contentLink = contentLink;
        this.videoId = videoId;
        this.videoProvider = videoProvider;
    }

    /*
     * Object methods
     */

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PregnancyAdditionalNotification that = (PregnancyAdditionalNotification) o;
        // title and body are compared with their own equals, which requires them to be non-null on
        // this instance. The three optional strings go through ObjectsCompat.equals, so two
        // notifications that both lack a video id still match.
        return week == that.week
                && day == that.day
                && title.equals(that.title)
                && body.equals(that.body)
                && ObjectsCompat.equals(contentLink, that.contentLink)
                && ObjectsCompat.equals(videoId, that.videoId)
                && ObjectsCompat.equals(videoProvider, that.videoProvider);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal notifications share a hash.
        // Null optional strings contribute 0.
        return ObjectsCompat.hash(week, day, title, body, contentLink, videoId, videoProvider);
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
        // Writes two ints, then five strings. The reading constructor below takes them in this
        // same order; reordering either side would shift, for example, body into contentLink.
        dest.writeInt(week);
        dest.writeInt(day);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(contentLink);
        dest.writeString(videoId);
        dest.writeString(videoProvider);
    }

    public PregnancyAdditionalNotification(Parcel in) {
        week = in.readInt();
        day = in.readInt();
        // A null read for title or body throws NullPointerException. The three optional strings
        // may come back null.
        title = Objects.requireNonNull(in.readString());
        body = Objects.requireNonNull(in.readString());
        contentLink = in.readString();
        videoId = in.readString();
        videoProvider = in.readString();
    }

    /**
     * Android reaches the Parcel constructor through this field when unparcelling.
     */
    public static final Creator<PregnancyAdditionalNotification> CREATOR = new Creator<PregnancyAdditionalNotification>() {
        @Override
        public PregnancyAdditionalNotification createFromParcel(Parcel in) {
            return new PregnancyAdditionalNotification(in);
        }

        @Override
        public PregnancyAdditionalNotification[] newArray(int size) {
            return new PregnancyAdditionalNotification[size];
        }
    };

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
}
