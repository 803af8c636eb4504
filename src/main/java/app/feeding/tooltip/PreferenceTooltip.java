/*
 * One class drives two tooltips, chosen by the constructor's type: type 0 covers the baby, body
 * and science views, and every other value covers the size view. Each overridden method switches
 * on the same type, so the layout, highlighted views, placement, reveal scale and preference flag
 * stay paired. shouldShow reads the type's flag, which defaults to true, and dismiss passes the
 * same key and false to c_2.s, so the key strings in the two methods must match.
 */
package app.feeding.tooltip;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennezo.R;

import app.preferences.PreferencesAccess;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PreferenceTooltip extends TrackerTooltip {

    /**
     * This is the only type value with its own branches; any other int falls through to the
     * size-view defaults.
     */
    private final static int BODY_AND_RECOMMENDATIONS = 0;

    public final SharedPreferences prefs;
    public final LayoutInflater inflater;
    public final int maxWidth;
    /**
     * Fixed at construction; subclasses such as WeekTooltip inherit the branch it selects.
     */
    public final int type;

    public PreferenceTooltip(Context context, int type) {
        this.type = type;
        this.prefs = PreferencesAccess.getPreferences(context);
        this.inflater = LayoutInflater.from(context);
        this.maxWidth = context.getResources().getDimensionPixelSize(R.dimen.tracker_tooltip_width);
    }

    @Override
    public View createView(ViewGroup container) {
        switch (type) {
            case BODY_AND_RECOMMENDATIONS:
                return this.inflater.inflate(R.layout.feeding_tracker_tooltip_body_and_recommendations, container, false);
            default:
                return this.inflater.inflate(R.layout.feeding_tracker_tooltip_baby_size, container, false);
        }
    }

    @Override
    public boolean shouldShow() {
        switch (type) {
            case BODY_AND_RECOMMENDATIONS:
                return this.prefs.getBoolean("tooltip_b_d_enabled", true);
            default:
                return this.prefs.getBoolean("tooltip_b_s_enabled", true);
        }
    }

    @Override
    public final List<View> getHighlightViews(TooltipAnchors anchors) {
        switch (type) {
            case BODY_AND_RECOMMENDATIONS:
                return Arrays.asList(anchors.getBabyView(), anchors.getBodyView(), anchors.getScienceView());
            default:
                return Collections.singletonList(anchors.getSizeView());
        }
    }

    @Override
    public final void positionView(View view, TooltipAnchors anchors) {
        switch (type) {
            case BODY_AND_RECOMMENDATIONS:
                final View babyView;
                view.measure(
                        View.MeasureSpec.makeMeasureSpec(this.maxWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                babyView = anchors.getBabyView();
                // The baby view's left edge is used as the width available to its left inside the
                // shared parent.
                int visibleWidth = babyView.getLeft();

                // Example: with maxWidth 300 and baby left 400, translationX is 100, so the
                // tooltip's right edge meets the baby view. With baby left 250, the tooltip is
                // pinned at 0 and narrowed to 250.
                if (view.getMeasuredWidth() > visibleWidth) {
                    // Shrink the tooltip to the space left of the baby view
                    view.setTranslationX(0F);
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.width = visibleWidth;
                    view.setLayoutParams(layoutParams);
                    // Re-measured at the narrower width so that the measured height used below
                    // matches the re-wrapped content.
                    view.measure(
                            View.MeasureSpec.makeMeasureSpec(visibleWidth, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                } else {
                    view.setTranslationX(visibleWidth - view.getMeasuredWidth());
                }
                // Centers vertically on the baby view: a baby height of 200 and a tooltip height
                // of 120 give an offset of 40 below the baby view's top.
                float translation = (babyView.getMeasuredHeight() - view.getMeasuredHeight())/ 2F;
                view.setTranslationY(babyView.getTop() + translation);
                break;
            default:
                final View sizeView;
                view.measure(
                        View.MeasureSpec.makeMeasureSpec(this.maxWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                sizeView = anchors.getSizeView();
                // The tooltip overlaps the bottom of the size view by three quarters of its own
                // height.
                view.setTranslationY(sizeView.getBottom() - view.getMeasuredHeight() * 0.75f);
                view.setTranslationX(sizeView.getLeft() + (sizeView.getMeasuredWidth() - view.getMeasuredWidth()) / 2F);
        }
    }

    @Override
    public void dismiss() {
        switch (type) {
            case BODY_AND_RECOMMENDATIONS:
                com.valtator.google.c_2.s(this.prefs, "tooltip_b_d_enabled", false);
                break;
            default:
                com.valtator.google.c_2.s(this.prefs, "tooltip_b_s_enabled", false);
        }
    }

    @Override
    public final float getRevealRadiusScale() {
        switch (type) {
            case BODY_AND_RECOMMENDATIONS:
                // For type 0, reveal circles grow to three times a highlighted view's half-width,
                // twice the default spread.
                return 3f;
            default:
                return 1.5f;
        }
    }
}
