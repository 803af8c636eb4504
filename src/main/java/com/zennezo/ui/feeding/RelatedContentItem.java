package com.zennezo.ui.feeding;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ads2.ContentEntry;

import com.zennezo.tracking.TrackableEntry;
import com.zennezo.utils.ParcelWebUriUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.WidgetLinkItem;

public class RelatedContentItem extends FeedingItem implements TrackableEntry {

    public final ContentEntry content;
    /**
     * Related reading is trackable unless its source opts out (a daily read's own flag).
     */
    public boolean mIsTrackingAllowed = true;

    public RelatedContentItem(@NonNull ContentEntry content) {
        // The type passed here and the one getType() reports are both 0.
        super(0);
        this.content = content;
        // Visibility is taken from the content once, when the item is built.
        visible = content.isDisplayable();
    }

    /**
     * The base of the related items built from another source (a daily read, a link widget's
     * link): they answer title, image and link themselves; content only carries their type.
     */
    protected RelatedContentItem(int type) {
        super(type);
        this.content = new ContentEntry(type);
        visible = true;
    }

    @Override
    public int getType() {
        return 0;
    }

    public final void setTrackingAllowed(boolean trackingAllowed) {
        mIsTrackingAllowed = trackingAllowed;
    }

    /** The address the item opens. */
    public String getLink() {
        return content.getUrl();
    }

    /** The recommended readings of a link widget, one item per link, in order. */
    @NonNull
    public static List<RelatedContentItem> createFromWidgets(@NonNull List<WidgetLinkItem> links) {
        final ArrayList<RelatedContentItem> items = new ArrayList<>(links.size());
        for (WidgetLinkItem link : links) {
            items.add(new LinkWidgetRelatedContent(link));
        }
        return items;
    }

    /** The daily reads as related items, in order. */
    @NonNull
    public static List<RelatedContentItem> createFromDailyReads(@NonNull List<PregnancyFeed.Entry> reads) {
        final ArrayList<RelatedContentItem> items = new ArrayList<>(reads.size());
        for (PregnancyFeed.Entry read : reads) {
            items.add(new DailyReadRelatedContent(read));
        }
        return items;
    }

    /**
     * The wrapped ContentEntry has no tracking opt-out of its own, so related reading is always
     * trackable (TrackingManager2 checks this before the feeding recommended-reading events).
     */
    @Override
    public boolean isTrackingAllowed() {
        return mIsTrackingAllowed;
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
