/*
 * Wraps a WidgetLinkItem as a related-content entry of type 1, answering image, title and link
 * queries from the wrapped item and carrying it across a Parcel. The Parcel constructor and
 * writeToParcel mirror each other: after the parent's fields come the type, the item and the
 * tracking flag, in that order. Equality and hashing combine the parent's state with the wrapped
 * item.
 */
package com.zennezo.ui.feeding;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.os.ParcelCompat;

import com.zennezo.content.model.articles.WidgetLinkItem;

import java.util.Objects;

public class LinkWidgetRelatedContent extends RelatedContentItem {

    public static final Parcelable.Creator<LinkWidgetRelatedContent> CREATOR = new Parcelable.Creator<LinkWidgetRelatedContent>() {
        @Override
        public LinkWidgetRelatedContent createFromParcel(Parcel source) {
            return new LinkWidgetRelatedContent(source);
        }

        @Override
        public LinkWidgetRelatedContent[] newArray(int size) {
            return new LinkWidgetRelatedContent[size];
        }
    };

    @NonNull
    public final WidgetLinkItem widgetLinkItem;

    public LinkWidgetRelatedContent(@NonNull WidgetLinkItem widgetLinkItem) {
        // The type passed up is 1, the same value getType returns.
        super(1);
        this.widgetLinkItem = widgetLinkItem;
    }

    public LinkWidgetRelatedContent(Parcel source) {
        super(source);
        // Reads must follow the exact order writeToParcel writes, or later fields are read from
        // the wrong bytes.
        mType = source.readInt();
        widgetLinkItem = source.readParcelable(WidgetLinkItem.class.getClassLoader());
        mIsTrackingAllowed = ParcelCompat.readBoolean(source);
    }

    @NonNull
    public WidgetLinkItem getWidgetLinkItem() {
        return widgetLinkItem;
    }

    @Override
    public String getImageUrl() {
        return widgetLinkItem.getImageUrl();
    }

    @Override
    public String getTitle() {
        return widgetLinkItem.getTitle();
    }

    @Override
    public String getLink() {
        // The link exposed is the item's anchor link, not a separate field of this class.
        return widgetLinkItem.getAnchorLink();
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LinkWidgetRelatedContent)) {
            return false;
        }
        // Parent fields must match as well as the item, and hashCode mixes in the same two parts
        // so equal objects hash alike.
        if (!super.equals(obj)) {
            return false;
        }
        LinkWidgetRelatedContent other = (LinkWidgetRelatedContent) obj;
        return widgetLinkItem.equals(other.widgetLinkItem);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), widgetLinkItem);
    }

    @Override
    public String toString() {
        return "LinkWidgetRelatedContent{" +
                "super=" + super.toString() +
                "mWidgetLinkItem=" + widgetLinkItem +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mType);
        dest.writeParcelable(widgetLinkItem, flags);
        ParcelCompat.writeBoolean(dest, mIsTrackingAllowed);
    }
}
