/*
 * Extends ContentEntry with video details: duration, name, content URI, a second content type
 * string, a new flag and an array of key and value extras. Both constructors pass the content type
 * to Logger2.logContentType and set provider to the same fixed string, which is neither parcelled
 * nor compared. On the wire the added fields follow the ContentEntry fields in the order duration,
 * videoName, contentUri, contentType2, isNew, extras, and the parcel constructor reads them back
 * in that order.
 */
package app.ads2;

import android.os.Parcel;

import app.parcel.TypedParcelCreator;

import java.util.Arrays;
import java.util.Objects;

public final class VideoEntry extends ContentEntry {
    public static final Creator<VideoEntry> CREATOR = new TypedParcelCreator(19);

    public long duration;
    public String videoName;
    public String contentUri;
    public String contentType2;
    public boolean isNew;

    public final String provider;
    /**
     * Defaults to an empty array, so a new entry never holds null here; the parcel constructor
     * replaces it with the array read from the parcel.
     */
    public KeyValue[] extras = new KeyValue[0];

    public VideoEntry(int contentType) {
        super(contentType);
        app.consent.util.Logger2.logContentType(contentType);
        this.provider = "jwplayer";
    }

    public VideoEntry(Parcel src) {
        super(src);

        this.duration = src.readLong();

        this.videoName = src.readString();

        this.contentUri = src.readString();

        this.contentType2 = src.readString();

        this.isNew = src.readInt() != 0;
        this.extras = src.createTypedArray(KeyValue.CREATOR);

        // Runs after super(src) has read the content type, so the logged value is the one taken
        // from the parcel.
        app.consent.util.Logger2.logContentType(contentType);
        this.provider = "jwplayer";
    }

    /* (non-Javadoc)
     * @see app.ads2.ContentEntry#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        VideoEntry video = (VideoEntry) o;
        return duration == video.duration &&
                isNew == video.isNew &&
                Objects.equals(videoName, video.videoName) &&
                Objects.equals(contentUri, video.contentUri) &&
                Objects.equals(contentType2, video.contentType2)
                && Arrays.equals(extras, video.extras)
                ;
    }

    /* (non-Javadoc)
     * @see app.ads2.ContentEntry#hashCode()
     */
    @Override
    public int hashCode() {
        int result = Objects.hash(super.hashCode(), duration, videoName, contentUri, contentType2, isNew);
        // Objects.hash would hash the array by identity, so extras are hashed by content with
        // Arrays.hashCode, which agrees with the Arrays.equals used in equals.
        result = 31 * result + Arrays.hashCode(extras);
        return result;
    }

    /* (non-Javadoc)
     * @see app.ads2.ContentEntry#toString()
     */
    @Override
    public String toString() {
        return "VideoEntry{" +
                "mDuration=" + duration +
                ", mVideoName='" + videoName + '\'' +
                ", mVideoContentUri='" + contentUri + '\'' +
                ", mVideoContentType='" + contentType2 + '\'' +
                ", mIsNew='" + isNew + '\'' +
                '}';
    }

    /* (non-Javadoc)
     * @see app.ads2.ContentEntry#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.duration);
        dest.writeString(this.videoName);
        dest.writeString(this.contentUri);
        dest.writeString(this.contentType2);
        dest.writeBoolean(this.isNew);
        dest.writeTypedArray(this.extras, flags);
    }
}
