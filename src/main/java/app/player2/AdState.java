/*
 * Per-item playback flags plus a set of already-tracked event names, carried across Android
 * Parcels. writeToParcel and the Parcel constructor must keep the same order: the four booleans
 * enabled, playing, started and completed, then the string list. equals and hashCode use the same
 * five fields, so two states are equal only when every flag and the whole event set match.
 */
package app.player2;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.ui.feeding.ParcelCreator;
import com.zennezo.utils.ParcelWebUriUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

public final class AdState implements Parcelable {

    public boolean enabled = true;
    public boolean playing;
    public boolean started;
    public boolean completed;
    /**
     * Initial capacity works out to ceil(3 / 0.5625) = 6; the set grows past that when more names
     * are added.
     */
    public final HashSet<String> trackedEvents = new HashSet<>((int) Math.ceil(3.0f / .5625f));

    public AdState() {}

    /**
     * Reads fields in the order writeToParcel writes them; the last three flags are read as ints
     * where any nonzero value means true.
     */
    public AdState(Parcel in) {
        this.enabled = ParcelWebUriUtils.readBoolean(in);
        this.playing = in.readInt() != 0;
        this.started = in.readInt() != 0;
        this.completed = in.readInt() != 0;
        ArrayList<String> l = new ArrayList<>();
        in.readStringList(l);
        this.trackedEvents.addAll(l);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && getClass() == o.getClass()) {
            AdState adState = (AdState) o;
            return this.enabled == adState.enabled
                    && this.playing == adState.playing
                    && this.started == adState.started
                    && this.completed == adState.completed
                    && this.trackedEvents.equals(adState.trackedEvents);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.enabled, this.playing, this.started, this.completed, this.trackedEvents);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBoolean(this.enabled);
        dest.writeBoolean(this.playing);
        dest.writeBoolean(this.started);
        dest.writeBoolean(this.completed);
        // The set is copied to a list for writing, so list order follows HashSet iteration; the
        // reader puts the names back into a set, so order does not affect equals.
        ArrayList<String> l = new ArrayList<>(this.trackedEvents);
        dest.writeStringList(l);
    }

    public static final Creator<AdState> CREATOR =
            new ParcelCreator(17);
}
