package com.zennezo.ui.feeding;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ads2.ContentEntry;

import com.zennezo.tracking.TrackableEntry;
import com.zennezo.utils.ParcelWebUriUtils;

import java.util.Objects;

public final class RelatedContentItem extends FeedingItem implements TrackableEntry {

    public final ContentEntry content;

    public RelatedContentItem(@NonNull ContentEntry content) {
        // The type passed here and the one getType() reports are both 0.
        super(0);
        this.content = content;
        // Visibility is taken from the content once, when the item is built.
        visible = content.isDisplayable();
    }

    @Override
    public int getType() {
        return 0;
    }

    /**
     * The wrapped ContentEntry has no tracking opt-out of its own, so related reading is always
     * trackable (TrackingManager2 checks this before the feeding recommended-reading events).
     */
    @Override
    public boolean isTrackingAllowed() {
        return true;
    }

    @Nullable
    @Override
    public String getTitle() {
        return content.title;
    }

    @Nullable
    @Override
    public String getDescription() {
        return content.description;
    }

    @NonNull
    public String getImageUrl() {
        return content.imageUrl;
    }

    @Nullable
    @Override
    public String getSubtitle() {
        return content.name;
    }

    /**
     * The read order must match writeToParcel: superclass fields, type, content, then visible.
     */
    public RelatedContentItem(@NonNull Parcel in) {
        super(in);
        mType = in.readInt();
        //noinspection ConstantConditions
        content = ParcelWebUriUtils.readNullableParcelable(in, ContentEntry.class.getClassLoader(), ContentEntry.class);
        // Parcel.writeBoolean stores an int of 1 or 0, so readInt() != 0 restores it.
        visible = in.readInt() != 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RelatedContentItem)) {
            return false;
        }
        if (!super.equals(other)) {
            return false;
        }
        final RelatedContentItem that = (RelatedContentItem) other;
        // Equality depends on both the content and visibility. hashCode uses the same fields.
        return this.content.equals(that.content)
                && this.visible == that.visible;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), content, visible);
    }

    @NonNull
    @Override
    public String toString() {
        return "DailyReadRelatedContent{" +
                "super=" + super.toString() +
                "guid=" + content.getUrl() +
                "}";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(mType);
        ParcelWebUriUtils.writeNullableParcelable(out, content, flags);
        out.writeBoolean(visible);
    }

    public static final Parcelable.Creator<RelatedContentItem> CREATOR = new Parcelable.Creator<RelatedContentItem>() {
        public RelatedContentItem createFromParcel(Parcel in) {
            return new RelatedContentItem(in);
        }

        public RelatedContentItem[] newArray(int size) {
            return new RelatedContentItem[size];
        }
    };
}
