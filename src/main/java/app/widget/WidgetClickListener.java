/*
 * Records a click from the instruction activity under a label chosen by kind. Kind 0 always tracks
 * the top close label. Any other kind tracks "got_it" during onboarding and the bottom close label
 * otherwise.
 */
package app.widget;

import android.view.View;

import com.zennezo.widget.WidgetInstructionActivity;

public final class WidgetClickListener implements View.OnClickListener {
    public final int kind;

    public final WidgetInstructionActivity activity;

    public WidgetClickListener(WidgetInstructionActivity widgetInstructionActivity, int kind) {
        this.kind = kind;
        this.activity = widgetInstructionActivity;
    }

    @Override
    public final void onClick(View view) {
        String trackLabel;
        switch (kind) {
            case 0:
                String TRACK_LABEL_LARGE = "widget_carousel_close_top";
                activity.trackLinkClick(TRACK_LABEL_LARGE);
                return;
            default:
                // getOnboarding is read at click time, so the label follows the activity's state
                // at that moment, not at construction.
                if (activity.getOnboarding()) {
                    trackLabel = "got_it";
                } else {
                    trackLabel = "widget_carousel_close_bottom";
                }

                activity.trackLinkClick(trackLabel);
                return;
        }
    }
}
