/*
 * Copies a CaptionTrackBuilder's four values at construction, so later builder changes do not
 * reach the track. equals and hashCode compare all four values. Parcelling writes the whole track
 * as one string from the player library.
 */
package captions;

import android.os.Parcel;
import android.os.Parcelable;

import builders.CaptionTrackBuilder;

import com.zennezo.ui.ParcelCreator;

import java.util.Objects;

/**
 * A text track of a playlist item: its file, label and kind (1 captions, 2 chapters, 3
 * thumbnails), and whether it is the default. Parcelled as its JSON (com.jwplayer.api.b.a.h_2).
 */
public final class CaptionTrack implements Parcelable {
    public final String file;
    public final String label;
    public final int kind;
    /**
     * Boxed, so it may be null; equals treats null as its own value, unequal to false.
     */
    public final Boolean isDefault;

    public CaptionTrack(CaptionTrackBuilder builder) {
        this.file = builder.file;
        this.label = builder.label;
        this.kind = builder.kind;
        this.isDefault = builder.isDefault;
    }

    public int getKind() {
        return kind;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also fails for null, so equals(null) returns false.
        if (!(o instanceof CaptionTrack)) return false;
        CaptionTrack other = (CaptionTrack) o;
        return kind == other.kind && Objects.equals(file, other.file) && Objects.equals(label, other.label)
                && Objects.equals(isDefault, other.isDefault);
    }

    @Override
    public int hashCode() {
        return Objects.hash(file, label, kind, isDefault);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A single string carries every field; describeContents returns 0 because no file
        // descriptors are written.
        dest.writeString(com.jwplayer.api.b.a.h_2.d(this));
    }

    public static final Creator<CaptionTrack> CREATOR = new ParcelCreator(4);
}
