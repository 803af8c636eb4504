/*
 * Wraps one text value so it can travel in a Parcel; apply later passes that text to the panel
 * fragment's openLink.
 */
package com.zennezo.ui.feeding;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public final class StringParcelable extends FeedingBase {

    public static final Parcelable.Creator<StringParcelable> CREATOR = new ParcelCreator(1);

    public final String text;

    public StringParcelable(String text) {
        super();
        this.text = text;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * The argument must be a BreastFeedingPanelFragment; any other object makes the cast throw
     * ClassCastException.
     */
    @Override
    public final void apply(@NonNull Object panelFragment) {
        ((BreastFeedingPanelFragment)panelFragment).openLink(this.text);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The text is the only field written, so reading must consume exactly one string.
        dest.writeString(this.text);
    }
}
