/*
 * Immutable parcelable tag that pairs an int code with a label. The Parcel constructor reads the
 * code and then the label, the same order writeToParcel writes them.
 */
package app.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import content.articles.ParcelableFactory2;

public final class TopicTag implements Parcelable {

    public final int code;
    public final String label;

    public TopicTag(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public TopicTag(Parcel in) {
        this.code = in.readInt();
        this.label = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(label);
    }

    public static final Creator<TopicTag> CREATOR = new ParcelableFactory2(17);
}
