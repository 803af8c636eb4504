/*
 * Handles clicks on the rating prompt's three buttons: each maps to a choice code that is passed
 * with the stored position to the fragment, may record a tracking event, and then the dialog is
 * dismissed. The positive and negative buttons are kept so that their current text becomes the
 * tracked label.
 */
package app.feed.ui;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.zennezo.R;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.fragment.LinearDuration;

public final class DialogButtonListener implements View.OnClickListener {
    @NonNull
    public final LinearDuration fragment;
    @NonNull
    public final CustomSnackbar dialog;
    /**
     * Passed unchanged to handleRatingPromptChoice with every choice.
     */
    public final int position;
    public final Button positiveButton;
    public final Button negativeButton;

    public DialogButtonListener(@NonNull LinearDuration fragment,
                                @NonNull CustomSnackbar dialog,
                                int position,
                                Button positiveButton,
                                Button negativeButton) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.position = position;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
    }

    /**
     * The later button is tracked with the fixed label close, while the other two are tracked with
     * whatever text the button shows at click time.
     */
    @Override
    public final void onClick(View view) {
        final int id = view.getId();
        final LinearDuration fragment = this.fragment;
        final CustomSnackbar dialog = this.dialog;
        final int position = this.position;
        // Choice codes given to handleRatingPromptChoice: 0 for the positive button, 1 for the
        // negative button, 2 for "later". An event is tracked only while the banner's screen
        // (StatusViews.tracker, set by the banner) allows tracking.
        if (id == R.id.later) {
            fragment.handleRatingPromptChoice(dialog, 2, position);
            if (StatusViews.tracker.isDisplayable()) {
                StatusViews.config.trackAppRatingPromptClick(StatusViews.tracker, "close");
            }
        } else if (id == android.R.id.button1) {
            fragment.handleRatingPromptChoice(dialog, 0, position);
            if (StatusViews.tracker.isDisplayable()) {
                StatusViews.config.trackAppRatingPromptClick(StatusViews.tracker, this.positiveButton.getText().toString());
            }
        } else if (id == android.R.id.button2) {
            fragment.handleRatingPromptChoice(dialog, 1, position);
            if (StatusViews.tracker.isDisplayable()) {
                StatusViews.config.trackAppRatingPromptClick(StatusViews.tracker, this.negativeButton.getText().toString());
            }
        }
        // Runs for every click, including a view id that matches none of the three branches, in
        // which case nothing else happens.
        dialog.dismiss();
    }
}
