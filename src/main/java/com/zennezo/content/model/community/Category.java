/*
 * Describes a content category with its own id, an optional parent id, a title, a description and
 * a cover image address, and moves them through Android Parcels. writeToParcel and the Parcel
 * constructor at the end of the class handle the five strings in one shared order. Setters return
 * the instance for chaining. equals and hashCode cover the same five fields.
 */
package com.zennezo.content.model.community;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

public class Category implements Parcelable {
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public String guid;
    public String parentId;
    public String title;
    public String description;
    public String coverImageUrl;

    public Category() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is guid, parentId, title, description, coverImageUrl, and it must match
        // the Parcel constructor below.
        dest.writeString(guid);
        dest.writeString(parentId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(coverImageUrl);
    }

    @Nullable
    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @NonNull
    public String getGuid() {
        return guid;
    }

    @Nullable
    public String getParentId() {
        return parentId;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    public Category setCoverImageUrl(@Nullable String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
        return this;
    }

    public Category setDescription(@Nullable String description) {
        this.description = description;
        return this;
    }

    public Category setGuid(@NonNull String guid) {
        this.guid = guid;
        return this;
    }

    public Category setParentId(@Nullable String parentId) {
        this.parentId = parentId;
        return this;
    }

    public Category setTitle(@NonNull String title) {
        this.title = title;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Category category = (Category) o;

        // ObjectsCompat.equals treats two nulls as equal, so an unset parentId matches another
        // unset parentId.
        return ObjectsCompat.equals(guid, category.guid) && ObjectsCompat.equals(parentId, category.parentId) && ObjectsCompat.equals(title, category.title) && ObjectsCompat.equals(description, category.description) && ObjectsCompat.equals(coverImageUrl, category.coverImageUrl);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so any two equal categories give the
        // same hash.
        return ObjectsCompat.hash(guid, parentId, title, description, coverImageUrl);
    }

    /**
     * Reads the five strings in the order writeToParcel wrote them; a null that was written comes
     * back as null.
     */
    public Category(Parcel in) {
        guid = in.readString();
        parentId = in.readString();
        title = in.readString();
        description = in.readString();
        coverImageUrl = in.readString();
    }
}
