/*
 * Holds a report option: a fixed integer type, a label, a note and an enabled flag, parcelled in
 * that order.
 */
package app.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.consent2.CommonUtils;
import content.articles.ParcelableFactory2;

/**
 * Feed Report type.
 */
public final class Report
        implements Parcelable {
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Report> CREATOR = new ParcelableFactory2(15);

    public final int type;
    public String label;
    public String note;
    public boolean enabled;

    public Report(int type) {
        this.type = type;
    }

    public Report(Parcel in) {
        // The type string is turned back into an int through CommonUtils.parseIntOrDefault.
        this.type = CommonUtils.parseIntOrDefault(in.readString());
        this.label = in.readString();
        this.note = in.readString();
        this.enabled = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GroupTypeCodec.nameOf(type));
        dest.writeString(label);
        dest.writeString(note);
        // Written as an int and read back with readInt() != 0.
        dest.writeBoolean(enabled);
    }
}
