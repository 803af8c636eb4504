/*
 * Holds three notification preferences (reply, discussion comment, bookmarked discussion), each an
 * int status code, and carries them across Android Parcels. A new instance starts with every
 * status set to the unknown marker, and the fluent setters or the static factories then fill in
 * some or all of them, so an object from a single-field factory leaves the other two unknown.
 * Parceling writes and reads the three ints in a fixed order, and equality and hashing compare all
 * three codes.
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UserNotificationSettings implements Parcelable {

    /**
     * Integer.MIN_VALUE marks a preference that has not been set, and it cannot collide with the 0
     * and 1 codes used for enable and disable.
     */
    public static final int STATUS_UNKNOWN = Integer.MIN_VALUE;
    public static final int STATUS_ENABLE = 0;
    public static final int STATUS_DISABLE = 1;

    /**
     * Source-only int enum: lint checks that annotated fields and parameters take one of the three
     * constants, but nothing is enforced at run time, so any int can still be stored or read back
     * from a parcel.
     */
    @IntDef({STATUS_ENABLE, STATUS_DISABLE, STATUS_UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
    }

    @NonNull
    @Status
    public int replyStatus;

    @NonNull
    @Status
    public int discussionCommentStatus;

    @NonNull
    @Status
    public int bookmarkedDiscussionStatus;

    /**
     * Starting every field as unknown lets a caller tell an untouched preference from one that was
     * explicitly switched off.
     */
    public UserNotificationSettings() {
        replyStatus = STATUS_UNKNOWN;
        discussionCommentStatus = STATUS_UNKNOWN;
        bookmarkedDiscussionStatus = STATUS_UNKNOWN;
    }

    /**
     * Reads in the same order writeToParcel writes: reply, discussion comment, bookmarked
     * discussion. All three are plain ints, so reordering either side would swap values without
     * any error.
     */
    public UserNotificationSettings(@NonNull Parcel in) {
        replyStatus = in.readInt();
        discussionCommentStatus = in.readInt();
        bookmarkedDiscussionStatus = in.readInt();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(replyStatus);
        dest.writeInt(discussionCommentStatus);
        dest.writeInt(bookmarkedDiscussionStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Status
    public int getBookmarkedDiscussionStatus() {
        return bookmarkedDiscussionStatus;
    }

    @Status
    public int getDiscussionCommentStatus() {
        return discussionCommentStatus;
    }

    @Status
    public int getReplyStatus() {
        return replyStatus;
    }

    /**
     * Setters return this so calls can be chained, as the static factories below rely on.
     */
    @NonNull
    public UserNotificationSettings setBookmarkedDiscussionStatus(@Status int bookmarkedDiscussionStatus) {
        this.bookmarkedDiscussionStatus = bookmarkedDiscussionStatus;
        return this;
    }

    @NonNull
    public UserNotificationSettings setDiscussionCommentStatus(@Status int discussionCommentStatus) {
        this.discussionCommentStatus = discussionCommentStatus;
        return this;
    }

    @NonNull
    public UserNotificationSettings setReplyStatus(@Status int replyStatus) {
        this.replyStatus = replyStatus;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserNotificationSettings that = (UserNotificationSettings) o;
        return replyStatus == that.replyStatus &&
                discussionCommentStatus == that.discussionCommentStatus &&
                bookmarkedDiscussionStatus == that.bookmarkedDiscussionStatus;
    }

    /**
     * Hashes exactly the three fields that equals compares, so equal objects always get equal
     * hashes.
     */
    @Override
    public int hashCode() {
        return ObjectsCompat.hash(replyStatus, discussionCommentStatus, bookmarkedDiscussionStatus);
    }

    /**
     * Maps true to STATUS_ENABLE (0) and false to STATUS_DISABLE (1) for all three fields, so
     * withAllStatus(false) yields 1, 1, 1 and leaves nothing unknown.
     */
    @NonNull
    public static UserNotificationSettings withAllStatus(boolean on) {
        UserNotificationSettings settings = new UserNotificationSettings();
        final int status = on ? STATUS_ENABLE : STATUS_DISABLE;
        settings.setReplyStatus(status);
        settings.setDiscussionCommentStatus(status);
        settings.setBookmarkedDiscussionStatus(status);
        return settings;
    }

    /**
     * Sets only the bookmarked-discussion status; for example withBookmarkedDiscussionStatus(true)
     * gives reply = MIN_VALUE, discussion comment = MIN_VALUE, bookmarked = 0.
     */
    @NonNull
    public static UserNotificationSettings withBookmarkedDiscussionStatus(boolean on) {
        UserNotificationSettings settings = new UserNotificationSettings();
        settings.setBookmarkedDiscussionStatus(on ? STATUS_ENABLE : STATUS_DISABLE);
        return settings;
    }

    /**
     * Sets only the discussion comment status; reply and bookmarked discussion stay
     * STATUS_UNKNOWN.
     */
    @NonNull
    public static UserNotificationSettings withDiscussionCommentStatus(boolean on) {
        UserNotificationSettings settings = new UserNotificationSettings();
        settings.setDiscussionCommentStatus(on ? STATUS_ENABLE : STATUS_DISABLE);
        return settings;
    }

    /**
     * Sets only the reply status; the other two stay STATUS_UNKNOWN.
     */
    @NonNull
    public static UserNotificationSettings withReplyStatus(boolean on) {
        UserNotificationSettings settings = new UserNotificationSettings();
        settings.setReplyStatus(on ? STATUS_ENABLE : STATUS_DISABLE);
        return settings;
    }

    /**
     * Used by the Android Parcel machinery to rebuild instances through the Parcel constructor.
     */
    public static final Creator<UserNotificationSettings> CREATOR = new Creator<UserNotificationSettings>() {
        @Override
        public UserNotificationSettings createFromParcel(Parcel in) {
            return new UserNotificationSettings(in);
        }

        @Override
        public UserNotificationSettings[] newArray(int size) {
            return new UserNotificationSettings[size];
        }
    };
}
