/*
 * Feeding item of type 1 backed by an article link entry, taking its title, subtitle and
 * description from the entry's name, value and category. It is Parcelable: it writes its own
 * fields after the superclass's, in the order the parcel constructor reads them. Equality and
 * hashing combine the superclass's result with the entry's.
 */
package com.zennezo.ui.feeding;

import android.os.Parcel;
import android.os.Parcelable;

import content.articles.ArticleMeta;
import com.zennezo.utils.ParcelWebUriUtils;

import java.util.Objects;

public final class LinkWidgetContent extends FeedingItem {
    public static final Parcelable.Creator<LinkWidgetContent> CREATOR = new TypedParcelableCreator(5);
    public final ArticleMeta widgetLinkItem;

    public LinkWidgetContent(ArticleMeta articleMeta) {
        super(1);
        this.widgetLinkItem = articleMeta;
    }

    @Override // com.zennezo.ui.feeding.FeedingItem
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LinkWidgetContent)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        return this.widgetLinkItem.equals(((LinkWidgetContent) obj).widgetLinkItem);
    }

    @Override // com.zennezo.ui.feeding.FeedingItem
    public final String getDescription() {
        return this.widgetLinkItem.category;
    }

    @Override // com.zennezo.ui.feeding.FeedingItem
    public final String getSubtitle() {
        return this.widgetLinkItem.value;
    }

    @Override // com.zennezo.ui.feeding.FeedingItem
    public final String getTitle() {
        return this.widgetLinkItem.name;
    }

    @Override // com.zennezo.ui.feeding.FeedingItem
    public final int getType() {
        return 1;
    }

    @Override // com.zennezo.ui.feeding.FeedingItem
    public final int hashCode() {
        // Combines the superclass hash with the entry, so objects that are equal under equals also
        // hash alike.
        return Objects.hash(Integer.valueOf(super.hashCode()), this.widgetLinkItem);
    }

    @Override // com.zennezo.ui.feeding.FeedingItem
    public final String toString() {
        return "LinkWidgetRelatedContent{super=" + super.toString() + "mWidgetLinkItem=" + this.widgetLinkItem + "}";
    }

    @Override // com.zennezo.ui.feeding.FeedingItem
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // Order matters: type, then entry, then visibility must match the reads in the parcel
        // constructor.
        parcel.writeInt(this.mType);
        // Written with a nullable helper, so a null entry survives the round trip.
        ParcelWebUriUtils.writeNullableParcelable(parcel, this.widgetLinkItem, i);
        // Parcel.writeBoolean stores the flag as an int, which is why the constructor reads it
        // back with readInt.
        parcel.writeBoolean(this.visible);
    }

    public LinkWidgetContent(Parcel parcel) {
        super(parcel);
        this.mType = parcel.readInt();
        // The entry class's own class loader is used to rebuild it.
        this.widgetLinkItem = ParcelWebUriUtils.readNullableParcelable(parcel, ArticleMeta.class.getClassLoader(), ArticleMeta.class);
        this.visible = parcel.readInt() != 0;
    }
}
