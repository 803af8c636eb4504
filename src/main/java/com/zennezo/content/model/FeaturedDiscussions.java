/*
 * Bundles an optional community group with an optional list of topics and passes both through a
 * Parcel. Setters return this for chaining. hasItems treats a null list and an empty list the
 * same.
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.Topic;

import java.util.List;
import java.util.Objects;

public class FeaturedDiscussions implements Parcelable {

    @Nullable
    public Group group;

    @Nullable
    public List<Topic> items;

    public FeaturedDiscussions() {
    }

    public FeaturedDiscussions(Parcel in) {
        // Reads the group and then the topic list, the same order writeToParcel uses.
        group = in.readParcelable(Group.class.getClassLoader());
        // Topic.CREATOR builds each element; a list that was written as null comes back as null.
        items = in.createTypedArrayList(Topic.CREATOR);
    }

    public static final Creator<FeaturedDiscussions> CREATOR = new Creator<FeaturedDiscussions>() {
        @Override
        public FeaturedDiscussions createFromParcel(Parcel in) {
            return new FeaturedDiscussions(in);
        }

        @Override
        public FeaturedDiscussions[] newArray(int size) {
            return new FeaturedDiscussions[size];
        }
    };

    @Nullable
    public Group getGroup() {
        return group;
    }

    @Nullable
    public List<Topic> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeParcelable records the group's class name so readParcelable can rebuild it with
        // Group's class loader; a null group is written as null.
        parcel.writeParcelable(group, i);
        // writeTypedList stores no class names, so the reader must know the element type, which is
        // why the constructor passes Topic.CREATOR.
        parcel.writeTypedList(items);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FeaturedDiscussions that = (FeaturedDiscussions) o;
        return Objects.equals(group, that.group) &&
                Objects.equals(items, that.items);
    }

    @Override
    public int hashCode() {
        return Objects.hash(group, items);
    }

    public FeaturedDiscussions setGroup(@Nullable Group group) {
        this.group = group;
        return this;
    }

    public FeaturedDiscussions setItems(@Nullable List<Topic> items) {
        this.items = items;
        return this;
    }

    public boolean hasItems() {
        // False for both a null list and an empty one, true once at least one topic is present.
        return items != null && !items.isEmpty();
    }
}
