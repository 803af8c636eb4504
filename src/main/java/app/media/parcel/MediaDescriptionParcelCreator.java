/*
 * Rebuilds parcelled objects for several classes from a single Parcelable.Creator. The kind fixed
 * at construction picks, in read, which constructor or parsing step turns the parcel back into an
 * object, and, in newTypedArray, which array type is made. createFromParcel and newArray only cast
 * those results to T, so each CREATOR must pass the kind that matches its own class. Kinds 25 and
 * 26 rebuild a settings object from JSON text rather than from fields.
 */
package app.media.parcel;

import org.json.JSONException;
import android.os.Parcel;
import android.os.Parcelable;

import app.dialog.TrackingSelection;
import app.helpers.ConfigHelpers;
import app.parcel.pair.ParcelableStringPair;
import videos.SingleVideoCommand;
import videos.VideoPlaylistCommand;

/**
 * One creator serves many classes; the kind that each class's CREATOR passes selects which one is
 * read back, in the order its writeToParcel wrote it.
 */
@SuppressWarnings("unchecked")
public final class MediaDescriptionParcelCreator<T> implements Parcelable.Creator<T> {
    /**
     * Set once per creator; read and newTypedArray switch on it on every call, so one instance
     * always yields one class.
     */
    public final int kind;

    public MediaDescriptionParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public T createFromParcel(Parcel parcel) {
        return (T) read(parcel);
    }

    /**
     * An unlisted kind throws IllegalArgumentException here, while newTypedArray gives a plain
     * Object[] for it instead.
     */
    public Object read(Parcel parcel) {
        switch (kind) {
            case 4:
                return new ParcelableStringPair(parcel);
            case 5:
                return new SingleVideoCommand(parcel);
            case 6: {
                // The three strings and then the boolean must be read in the order they were
                // written; the locals make that order explicit before the constructor call.
                String provider = parcel.readString();
                String videoId = parcel.readString();
                String playlistId = parcel.readString();
                return new VideoPlaylistCommand(provider, videoId, playlistId, parcel.readBoolean());
            }
            case 7:
                return new TrackingSelection(parcel);
            case 25:
            case 26:
                try {
                // Both kinds start from default settings and fill them from one JSON string read
                // from the parcel.
                return ConfigHelpers.createDefaultSettings().fromJsonString(parcel.readString());
                } catch (JSONException ex) {
                    // As TypedParcelCreator's media config kind: a parse failure gives null.
                    ex.printStackTrace();
                    return null;
                }
            default:
                throw new IllegalArgumentException("Unknown parcel kind " + kind);
        }
    }

    @Override
    public T[] newArray(int size) {
        return (T[]) newTypedArray(size);
    }

    public Object[] newTypedArray(int size) {
        switch (kind) {
            case 4:
                return new ParcelableStringPair[size];
            case 5:
                return new SingleVideoCommand[size];
            case 6:
                return new VideoPlaylistCommand[size];
            case 7:
                return new TrackingSelection[size];
            default:
                return new Object[size];
        }
    }
}
