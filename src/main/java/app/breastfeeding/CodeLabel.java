/*
 * Holds an int code with a String label and carries the pair across a Parcel. The int is written
 * first and then the string, and the Parcel constructor reads them back in that same order.
 */
package app.breastfeeding;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.ui.ParcelableCreator;

/**
 * Class {@code CodeLabel} represents a numeric code and label pair.
 */
public final class CodeLabel implements Parcelable {
    public final int code;
    public final String label;

    public CodeLabel(int code, String label) {
        this.code = code;
        this.label = label;
    }

    // Parcelable

    public CodeLabel(Parcel in) {
        code = in.readInt();
        label = in.readString();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(label);
    }

    public static final Creator<CodeLabel> CREATOR = new ParcelableCreator(5);

}
