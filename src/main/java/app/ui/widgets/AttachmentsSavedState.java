/*
 * Carries a compose view's attached image URIs and draft message through view state saving,
 * appending both after the superclass state.
 */
package app.ui.widgets;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;

import app.feed.model.Message2;
import com.zennezo.ui.feeding.TypedParcelableCreator;
import com.zennezo.utils.ParcelWebUriUtils;

public final class AttachmentsSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<AttachmentsSavedState> CREATOR
            = new TypedParcelableCreator(22);
    public Uri[] imageUris;
    public Message2 draft;

    public AttachmentsSavedState(Parcel in) {
        super(in);
    }

    public AttachmentsSavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // The URI array goes in before the draft, so anything reading this parcel must take them
        // in the same order, right after the superclass state.
        ParcelWebUriUtils.writeNullableParcelableArray(out, this.imageUris, flags);
        ParcelWebUriUtils.writeNullableParcelable(out, this.draft, flags);
    }
}
