/*
 * Parcelable map from string keys to parcelable values that keeps insertion order, because it is
 * backed by a LinkedHashMap.
 */
package app.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.utils.ParcelWebUriUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import content.articles.ParcelableFactory;

public final class TopicMap implements Parcelable {

    public final LinkedHashMap<String, Parcelable> entries = new LinkedHashMap<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The entry count goes first, then each key followed by its value through the nullable
        // writer, so null values are allowed.
        dest.writeInt(entries.size());
        for (Map.Entry<String, Parcelable> entry : entries.entrySet()) {
            dest.writeString(entry.getKey());
            ParcelWebUriUtils.writeNullableParcelable(dest, entry.getValue(), flags);
        }
    }

    public static final Creator<TopicMap> CREATOR = new ParcelableFactory(16);
}
