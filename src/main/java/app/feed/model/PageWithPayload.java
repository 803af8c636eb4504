/*
 * Extends FeedPage with an optional TopicMap payload carried after the page's own fields in a
 * parcel.
 */
package app.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.utils.ParcelWebUriUtils;

import content.articles.ParcelableFactory;

public final class PageWithPayload extends FeedPage {

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PageWithPayload> CREATOR = new ParcelableFactory(12);

    @Nullable
    public TopicMap payload;

    public PageWithPayload(@NonNull Class itemClass) {
        super(itemClass);
    }

    public PageWithPayload(@NonNull Parcel parcel) throws ClassNotFoundException {
        // super(parcel) consumes the item class, items, page number and hasMore first, leaving the
        // payload next in the parcel.
        super(parcel);
        payload = ParcelWebUriUtils.readNullableParcelable(parcel, TopicMap.class.getClassLoader(), TopicMap.class);
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass fields to match the read order.
        ParcelWebUriUtils.writeNullableParcelable(dest, payload, flags);
    }
}
