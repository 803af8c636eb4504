/*
 * Models a content section with an optional title, description, anchor link and name, a required
 * anchor link text, and an array of SectionItem entries, and moves it through a Parcel. Setters
 * return this for chaining, and the Parcel constructor and writeToParcel must agree on the field
 * order. Equality and hashing cover every field, with items compared element by element.
 */
package com.zennezo.content.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import java.util.Arrays;

public class TopicSection implements Parcelable {
    public static final Creator<TopicSection> CREATOR = new Creator<TopicSection>() {
        @Override
        public TopicSection createFromParcel(Parcel source) {
            return new TopicSection(source);
        }

        @Override
        public TopicSection[] newArray(int size) {
            return new TopicSection[size];
        }
    };

    /* FIELDS */
    @Nullable
    public String title;
    @Nullable
    public String description;
    @Nullable
    public String anchorLink;
    @NonNull
    public String anchorLinkText;
    @Nullable
    public String name;
    @NonNull
    public SectionItem[] items;

    /* Constructors */
    public TopicSection() {
    }

    /**
     * Reads the five strings in the same order writeToParcel writes them, then the typed array,
     * built with SectionItem.CREATOR.
     */
    public TopicSection(Parcel source) {
        this.title = source.readString();
        this.description = source.readString();
        this.anchorLink = source.readString();
        this.anchorLinkText = source.readString();
        this.name = source.readString();
        this.items = source.createTypedArray(SectionItem.CREATOR);
    }

    /* Equals/hashCode overrides */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TopicSection that = (TopicSection) o;
        // Arrays.equals compares items element by element with each element's equals, so two
        // sections holding different array instances with equal entries are equal; two null arrays
        // also count as equal.
        return ObjectsCompat.equals(title, that.title) &&
                ObjectsCompat.equals(description, that.description) &&
                ObjectsCompat.equals(anchorLink, that.anchorLink) &&
                ObjectsCompat.equals(anchorLinkText, that.anchorLinkText) &&
                ObjectsCompat.equals(name, that.name) &&
                Arrays.equals(items, that.items);
    }

    @Override
    public int hashCode() {
        // Combines the same six fields as equals: the five strings go through ObjectsCompat.hash,
        // then the array content is folded in as 31 * result + Arrays.hashCode(items), which gives
        // 0 for a null array, so a section with null items hashes to 31 times the string hash.
        int result = ObjectsCompat.hash(title, description, anchorLink, anchorLinkText, name);
        result = 31 * result + Arrays.hashCode(items);
        return result;
    }

    /* Getters */
    @Nullable
    public String getAnchorLink() {
        return anchorLink;
    }

    @NonNull
    public String getAnchorLinkText() {
        return anchorLinkText;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    /**
     * Returns the stored array itself, so writes to its elements change this section and its
     * equality and hash.
     */
    @NonNull
    public SectionItem[] getItems() {
        return items;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    /* Setters */
    public TopicSection setAnchorLink(@Nullable String anchorLink) {
        this.anchorLink = anchorLink;
        return this;
    }

    public TopicSection setAnchorLinkText(@NonNull String anchorLinkText) {
        this.anchorLinkText = anchorLinkText;
        return this;
    }

    public TopicSection setDescription(@Nullable String description) {
        this.description = description;
        return this;
    }

    public TopicSection setItems(@NonNull SectionItem[] sectionItems) {
        this.items = sectionItems;
        return this;
    }

    public TopicSection setName(@Nullable String name) {
        this.name = name;
        return this;
    }

    public TopicSection setTitle(@Nullable String title) {
        this.title = title;
        return this;
    }

    /* Parcelable implementation */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(anchorLink);
        dest.writeString(anchorLinkText);
        dest.writeString(name);
        // writeTypedArray writes each element through its own writeToParcel, passing flags along.
        dest.writeTypedArray(items, flags);
    }
}
