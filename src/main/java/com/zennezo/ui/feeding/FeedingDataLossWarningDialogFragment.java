/*
 * Shows an AlertDialogFragment identified as FEEDING_DATA_LOSS, with a fixed image, title and
 * description, cancel on the left and a leave action on the right. newBuilder fills the builder,
 * and getInstance(Context) passes the Bundle from build() to getInstance(Bundle) as the new
 * fragment's arguments. onBindImage changes the image's scale type before the base class binds it.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.zennezo.ui.fragment.dialogs.AlertDialogFragment;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.qualalia.view.R;

public class FeedingDataLossWarningDialogFragment extends AlertDialogFragment {
    public static FeedingDataLossWarningDialogFragment getInstance(@NonNull Context context) {
        return getInstance(newBuilder(context).build());
    }

    /**
     * Returned unbuilt, so callers can change entries before build(); getInstance(Context) uses it
     * unchanged.
     */
    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(Dialogs.FEEDING_DATA_LOSS)
                .setImage(R.drawable.ic_feeding_data_loss)
                .setTitle(context, R.string.feeding_data_loss_warning_dialog_title)
                .setDescription(context, R.string.feeding_data_loss_warning_dialog_description)
                .setActionLeft(context, android.R.string.cancel)
                .setActionRight(context, R.string.action_leave);
    }

    /**
     * Unlike the note dialogs, this leaves the dialog cancelable.
     */
    public static FeedingDataLossWarningDialogFragment getInstance(@NonNull Bundle args) {
        FeedingDataLossWarningDialogFragment f = new FeedingDataLossWarningDialogFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onBindImage() {
        // Set before the base class binds the image, so the drawable is centred and shrunk only if
        // it is larger than the view, never cropped or stretched.
        getImageView().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        super.onBindImage();
    }
}
