/*
 * Immutable video track choice built from a FormatBuilder, where -1 marks an unset field. It
 * decides whether it stands for automatic selection, sorts by bitrate with automatic formats last,
 * and builds a display label. Parceling writes a single JSON string from JsonConverter.
 */
package app.stats;

import android.os.Parcel;
import android.os.Parcelable;

import app.json.JsonConverter;

import content.articles.ParcelableFactory;

@SuppressWarnings("WeakerAccess")
public final class VideoFormat implements Parcelable, Comparable {

    public final int bitrate;
    public final int height;
    public final String label;
    public final int trackIndex;
    public final int groupIndex;
    public final int codecIndex;

    public VideoFormat(FormatBuilder fb) {
        bitrate = fb.bitrate;
        height = fb.height;
        label = fb.label;
        trackIndex = fb.trackIndex;
        groupIndex = fb.groupIndex;
        codecIndex = fb.codecIndex;
    }

    public final boolean isAuto() {
        // Example: group -1 with track -2 is auto; group 1 with track -1 is not.
        return (groupIndex == -1 && trackIndex < 0) || (groupIndex == 0 && trackIndex == -1);
    }

    @Override
    public int compareTo(Object o) {
        VideoFormat other = (VideoFormat) o;
        // Auto formats sort after fixed ones; among fixed ones, lower bitrate comes first.
        if (this.isAuto()) {
            return 1;
        } else if (other.isAuto()) {
            return -1;
        }
        return Integer.compare(bitrate, other.bitrate);
    }

    public String getLabel() {
        if (label != null) {
            return label;
        }
        boolean isAuto = isAuto();
        // Auto is shown only when height, codec, bitrate and track are all unset; otherwise
        // bitrate is cut to whole kbps, e.g. height 720 with bitrate 2,500,000 gives 720p (2500
        // kbps), and height -1 with bitrate 800,500 gives 800 kbps.
        if (isAuto
                && height == -1
                && codecIndex == -1
                && bitrate == -1
                && trackIndex == -1
        ) {
            return "Auto";
        } else if (height > 0) {
            return (height + "p (" + (bitrate / 1_000) + " kbps)");
        }
        return (bitrate / 1_000) + " kbps";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonConverter.formatToJson(this).toString());
    }

    public static final Creator<VideoFormat> CREATOR = new ParcelableFactory(18);
}
