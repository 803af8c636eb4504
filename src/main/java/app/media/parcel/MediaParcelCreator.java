/*
 * Rebuilds parcelled objects for several classes from a single Parcelable.Creator. The kind given
 * at construction selects, in read, the class whose parcel constructor rebuilds the object and, in
 * newTypedArray, the array type. Results are cast to T unchecked, so a CREATOR passing the wrong
 * kind fails only where the caller uses the object. Kind 25 rebuilds settings from JSON.
 */
package app.media.parcel;

import org.json.JSONException;
import android.os.Parcel;
import android.os.Parcelable;

import app.dialog.ChildSelection;
import app.helpers.ConfigHelpers;
import app.loaders.TypedListParcel;
import videos.JwPlaylistCommand;
import videos.VideoArticleCommand;

/**
 * One creator serves many classes; the kind that each class's CREATOR passes selects which one is
 * read back, in the order its writeToParcel wrote it.
 */
@SuppressWarnings("unchecked")
public final class MediaParcelCreator<T> implements Parcelable.Creator<T> {
    public final int kind;

    public MediaParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public T createFromParcel(Parcel parcel) {
        return (T) read(parcel);
    }

    /**
     * Most cases hand the whole parcel to that class's own constructor, which reads its fields; an
     * unknown kind throws IllegalArgumentException.
     */
    public Object read(Parcel parcel) {
        switch (kind) {
            case 5:
                return new JwPlaylistCommand(parcel);
            case 6:
                return new VideoArticleCommand(parcel);
            case 7:
                return new TypedListParcel(parcel);
            case 8:
                return new ChildSelection(parcel);
            case 25:
                try {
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

    /**
     * Kind 25 and any unknown kind get a plain Object[] of the requested size.
     */
    public Object[] newTypedArray(int size) {
        switch (kind) {
            case 5:
                return new JwPlaylistCommand[size];
            case 6:
                return new VideoArticleCommand[size];
            case 7:
                return new TypedListParcel[size];
            case 8:
                return new ChildSelection[size];
            default:
                return new Object[size];
        }
    }
}
