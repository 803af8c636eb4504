package parcels;

import android.os.Parcel;
import android.os.Parcelable;

import app.ui.widgets.BooleanSavedState;

/**
 * Creator of the views' saved states; kind picks the state class. Kind 8 is
 * {@link BooleanSavedState} (CheckedImageView's checked flag). The class loader given by the
 * framework reaches the state's constructor, which reads the super state with it.
 */
@SuppressWarnings("rawtypes")
public final class SavedStateCreator implements Parcelable.ClassLoaderCreator {

    public final int kind;

    public SavedStateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel source, ClassLoader loader) {
        switch (kind) {
            case 8:
                return new BooleanSavedState(source, loader);
            default:
                throw new IllegalStateException("No saved state for kind " + kind);
        }
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createFromParcel(source, null);
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 8:
                return new BooleanSavedState[size];
            default:
                throw new IllegalStateException("No saved state for kind " + kind);
        }
    }
}
