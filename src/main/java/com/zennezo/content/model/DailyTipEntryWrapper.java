/*
 * Adapts a feed entry for display as a daily tip. The constructor copies the entry's content type,
 * title, guid, link, sort order and a plain-text form of its description onto the wrapper, and
 * keeps the original in wrapped. The personalized getters prefer their own non-empty values and
 * otherwise fall back to the wrapped entry. publishDate holds Long.MIN_VALUE until it is set, and
 * writeToParcel always throws.
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.utils.HtmlUtils;

/**
 * Wraps a daily tip entry, with an optional personalized title, description and publish date.
 */
public class DailyTipEntryWrapper extends PregnancyFeed.Entry {

    @NonNull
    public final PregnancyFeed.Entry wrapped;
    public CharSequence personalizedTitle;
    public CharSequence personalizedDescription;
    /**
     * Long.MIN_VALUE marks a publish date that has not been set.
     */
    public long publishDate = Long.MIN_VALUE;

    public DailyTipEntryWrapper(@NonNull PregnancyFeed.Entry entry) {
        super(entry.getContentType());
        wrapped = entry;
        setTitle(wrapped.getTitle());
        // Only this copy is converted to plain text; getPersonalizedDescription falls back to the
        // wrapped entry's unconverted description.
        setDescription(HtmlUtils.toPlainText(wrapped.getDescription()));
        setGuid(wrapped.getGuid());
        setLink(wrapped.getLink());
        setSortOrder(wrapped.getSortOrder());
    }

    public CharSequence getPersonalizedDescription() {
        // TextUtils.isEmpty treats both null and zero-length text as missing, so an empty
        // personalized value falls back to the wrapped entry.
        return TextUtils.isEmpty(personalizedDescription) ? wrapped.getDescription() : personalizedDescription;
    }

    public CharSequence getPersonalizedTitle() {
        return TextUtils.isEmpty(personalizedTitle) ? wrapped.getTitle() : personalizedTitle;
    }

    public long getPublishDate() {
        return publishDate;
    }

    @NonNull
    public PregnancyFeed.Entry getWrapped() {
        return wrapped;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(super.hashCode(), wrapped, publishDate, personalizedTitle, personalizedDescription);
    }

    @Override
    public boolean isTrackingAllowed() {
        // Tracking is allowed only when both this wrapper and the wrapped entry allow it.
        return super.isTrackingAllowed() && wrapped.isTrackingAllowed();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals runs first, so the fields inherited from the entry also have to match.
        if (!super.equals(o)) return false;
        DailyTipEntryWrapper that = (DailyTipEntryWrapper) o;
        return publishDate == that.publishDate &&
                ObjectsCompat.equals(wrapped, that.wrapped) &&
                ObjectsCompat.equals(personalizedTitle, that.personalizedTitle) &&
                ObjectsCompat.equals(personalizedDescription, that.personalizedDescription);
    }

    public DailyTipEntryWrapper setPublishDate(long publishDate) {
        this.publishDate = publishDate;
        return this;
    }
    
    public void setPersonalizedDescription(CharSequence personalizedDescription) {
        this.personalizedDescription = personalizedDescription;
    }

    public void setPersonalizedTitle(CharSequence personalizedTitle) {
        this.personalizedTitle = personalizedTitle;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Always throws, so a wrapper can never be written into a Parcel or a Bundle as a
        // Parcelable.
        throw new UnsupportedOperationException("DailyTipEntryWrapper marshaling is not supported");
    }
}
