/*
 * Carries an article's ad settings through a Parcel. writeToParcel writes prebidRequestId, zone
 * and tiles in that order, and CREATOR reads them back in the same order, so a field added to one
 * must be added at the same position in the other. equals and hashCode cover the same three
 * fields.
 */
package content.articles;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

import java.util.Objects;

/**
 * The ad settings of an article: its ad zone, the prebid request id, and which ad tiles (1 to 3)
 * are enabled.
 */
public final class AdSettings implements Parcelable {

    public static final Creator<AdSettings> CREATOR = new Creator<AdSettings>() {
        @Override
        public AdSettings createFromParcel(Parcel in) {
            AdSettings settings = new AdSettings();
            settings.prebidRequestId = in.readString();
            settings.zone = in.readString();
            SparseBooleanArray tiles = in.readSparseBooleanArray();
            // A null array from the parcel keeps the empty default, so tiles is not null right
            // after unparceling and equals can call tiles.equals without a null check.
            if (tiles != null) {
                settings.tiles = tiles;
            }
            return settings;
        }

        @Override
        public AdSettings[] newArray(int size) {
            return new AdSettings[size];
        }
    };

    public String prebidRequestId;
    public String zone;
    /**
     * Tile id to enabled; a tile missing here counts as disabled.
     */
    public SparseBooleanArray tiles = new SparseBooleanArray();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(prebidRequestId);
        dest.writeString(zone);
        dest.writeSparseBooleanArray(tiles);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AdSettings that = (AdSettings) o;
        return Objects.equals(prebidRequestId, that.prebidRequestId)
                && Objects.equals(zone, that.zone)
                && tiles.equals(that.tiles);
    }

    @Override
    public int hashCode() {
        return Objects.hash(prebidRequestId, zone, tiles);
    }
}
