/*
 * Holds a group's newsletter subscription state: the group guid, a title, and whether the user is
 * subscribed. It has chaining setters and Parcelable support. writeToParcel and the Parcel
 * constructor share one field order, with the content type sent as its enum name.
 */
package com.zennezo.content.model.community;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.os.ParcelCompat;

public class Newsletter implements Parcelable {
    @NonNull
    public final GroupType contentType;
    public String groupGuid;
    public String title;
    public boolean subscribed;

    public Newsletter(@NonNull GroupType contentType) {
        this.contentType = contentType;
    }

    @NonNull
    public GroupType getContentType() {
        return contentType;
    }

    public String getGroupGuid() {
        return groupGuid;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public Newsletter setGroupGuid(String groupId) {
        this.groupGuid = groupId;
        return this;
    }

    public Newsletter setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
        return this;
    }

    public Newsletter setTitle(String name) {
        this.title = name;
        return this;
    }

    // Parcelable methods

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written by enum name; the Parcel constructor maps it back through
        // GroupTypeUtils.getType.
        dest.writeString(contentType.name());
        dest.writeString(groupGuid);
        dest.writeString(title);
        ParcelCompat.writeBoolean(dest, subscribed);
    }

    /**
     * Must read fields in the same order writeToParcel writes them: type, group guid, title,
     * subscribed flag.
     */
    public Newsletter(Parcel in) {
        // An empty or unrecognised name becomes GroupType.UNKNOWN instead of throwing, unlike
        // Message and Topic.
        this.contentType = GroupTypeUtils.getType(in.readString(), GroupType.UNKNOWN);
        this.groupGuid = in.readString();
        this.title = in.readString();
        this.subscribed = ParcelCompat.readBoolean(in);
    }

    public static final Parcelable.Creator<Newsletter> CREATOR = new Parcelable.Creator<Newsletter>() {
        @Override
        public Newsletter createFromParcel(Parcel source) {
            return new Newsletter(source);
        }

        @Override
        public Newsletter[] newArray(int size) {
            return new Newsletter[size];
        }
    };
}
