/*
 * Adapts a daily read feed entry into a related content item: the title, link and cover image come
 * straight from the entry. The tracking flag is copied from the entry when the item is built. The
 * item can be sent through a Parcel, and it compares equal by entry and tracking flag.
 */
package com.zennezo.ui.feeding;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.os.ParcelCompat;

import com.zennezo.content.model.PregnancyFeed;

import java.util.Objects;

/**
 * Related content item backed by a daily read feed entry.
 */
public class DailyReadRelatedContent extends RelatedContentItem {

    @NonNull
    public final PregnancyFeed.Entry mDailyReadEntry;

    /**
     * The base type is set to 0, which matches getType.
     */
    public DailyReadRelatedContent(@NonNull PregnancyFeed.Entry dailyReadEntry) {
        super(0);
        mDailyReadEntry = dailyReadEntry;
        setTrackingAllowed(dailyReadEntry.isTrackingAllowed());
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getImageUrl() {
        return mDailyReadEntry.getCoverImageUrl();
    }

    @Override
    public String getTitle() {
        return mDailyReadEntry.getTitle();
    }

    @Override
    public String getLink() {
        return mDailyReadEntry.getLink();
    }

    /**
     * Two items are equal only if the base state, the wrapped entry and the tracking flag all
     * match. hashCode uses the same three values, so the two stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DailyReadRelatedContent)) return false;
        if (!super.equals(o)) return false;
        DailyReadRelatedContent content = (DailyReadRelatedContent) o;
        return mDailyReadEntry.equals(content.mDailyReadEntry)
                && mIsTrackingAllowed == content.mIsTrackingAllowed;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), mDailyReadEntry, mIsTrackingAllowed);
    }

    @NonNull
    public PregnancyFeed.Entry getDailyReadEntry() {
        return mDailyReadEntry;
    }

    /**
     * Only a ContentEntry can count as video, and only when its content type is 131073 and it
     * carries a video object. Any other entry kind returns false.
     */
    public boolean isVideo() {
        boolean isVideo = false;
        if (mDailyReadEntry instanceof PregnancyFeed.ContentEntry) {
            PregnancyFeed.ContentEntry contentEntry = (PregnancyFeed.ContentEntry) mDailyReadEntry;
            isVideo = contentEntry.getArticleContentType() == 131073
                    && contentEntry.getVideo() != null;
        }
        return isVideo;
    }

    @Override
    public String toString() {
        return "DailyReadRelatedContent{" +
                "super=" + super.toString() +
                "guid=" + mDailyReadEntry.getGuid() +
                '}';
    }

    /**
     * The write order (base state, type, entry, tracking flag) must match the reads in the Parcel
     * constructor exactly, or fields will be read from the wrong offsets.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mType);
        dest.writeParcelable(mDailyReadEntry, flags);
        ParcelCompat.writeBoolean(dest, mIsTrackingAllowed);
    }

    public DailyReadRelatedContent(Parcel in) {
        super(in);
        mType = in.readInt();
        // The entry is read with the Entry class loader so that the concrete entry subclass can be
        // rebuilt.
        mDailyReadEntry = in.readParcelable(PregnancyFeed.Entry.class.getClassLoader());
        mIsTrackingAllowed = ParcelCompat.readBoolean(in);
    }

    public static final Parcelable.Creator<DailyReadRelatedContent> CREATOR =
            new Parcelable.Creator<DailyReadRelatedContent>() {
                @Override
                public DailyReadRelatedContent createFromParcel(Parcel source) {
                    return new DailyReadRelatedContent(source);
                }

                @Override
                public DailyReadRelatedContent[] newArray(int size) {
                    return new DailyReadRelatedContent[size];
                }
            };
}
