/*
 * Shows an AlertDialogFragment identified as FEEDING_ACTIVITY_DELETE to confirm deleting an
 * activity, with cancel on the left and OK on the right. It uses the same image and scale type as
 * the data loss dialog. newBuilder fills the builder, and getInstance(Context) passes the Bundle
 * from build() to getInstance(Bundle) as arguments.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.zennezo.ui.fragment.dialogs.AlertDialogFragment;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.qualalia.view.R;

public class FeedingDeleteActivityDialogFragment extends AlertDialogFragment {
    public static FeedingDeleteActivityDialogFragment getInstance(@NonNull Context context) {
        return getInstance(newBuilder(context).build());
    }

    /**
     * Returned unbuilt, so callers can change entries before build().
     */
    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(Dialogs.FEEDING_ACTIVITY_DELETE)
                .setImage(R.drawable.ic_feeding_data_loss)
                .setTitle(context, R.string.feeding_delete_activity_dialog_title)
                .setDescription(context, R.string.feeding_delete_activity_dialog_description)
                .setActionLeft(context, android.R.string.cancel)
                .setActionRight(context, android.R.string.ok);
    }

    /**
     * Leaves the dialog cancelable, so back or an outside touch closes it without either action.
     */
    public static FeedingDeleteActivityDialogFragment getInstance(@NonNull Bundle args) {
        FeedingDeleteActivityDialogFragment f = new FeedingDeleteActivityDialogFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onBindImage() {
        // Set before the base class binds the image, so the drawable is centred and shrunk only if
        // it is too large.
        getImageView().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        super.onBindImage();
    }
}
