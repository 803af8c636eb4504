/*
 * Shows a one-time tooltip whose on/off state is a boolean in the default shared preferences. It
 * counts as needing display until disable stores false, and reset removes the key so the default
 * of true applies again. The popup is inflated from its own layout and placed just left of the
 * tracker's baby view, centred on it vertically. Reveal circles are drawn around the baby, body
 * and science views at three times their radius.
 */
package com.zennezo.utils.tooltip;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.qualalia.view.R;

import java.util.Arrays;
import java.util.List;

public class BabyDetailsTooltip extends Tooltip {
    public final LayoutInflater layoutInflater;
    public final SharedPreferences mPrefs;
    public final int popupWidth;

    public BabyDetailsTooltip(@NonNull Context context) {
        this.mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.layoutInflater = LayoutInflater.from(context);
        // Read once, in pixels; positionView measures the popup at exactly this width first.
        this.popupWidth = context.getResources().getDimensionPixelSize(R.dimen.tooltip_popup_width);
    }

    @Override
    public boolean isNeedToShow() {
        // A missing key reads as true, so the tooltip shows on first run and after reset.
        return mPrefs.getBoolean("tooltip_b_d_enabled", true);
    }

    @Override
    public void disable() {
        mPrefs.edit()
                .putBoolean("tooltip_b_d_enabled", false)
                .apply();
    }

    @Override
    public float getCircularRevealSizeMultiplier() {
        return 3.f;
    }

    @Override
    public List<View> getAnimatedViews(TrackerTooltipsInfo info) {
        return Arrays.asList(info.getBabyView(), info.getBodyView(), info.getScienceView());
    }

    @Override
    public void reset() {
        // Removing the key, rather than writing true, lets the default in isNeedToShow take effect
        // again.
        this.mPrefs.edit().remove("tooltip_b_d_enabled").apply();
    }

    @Override
    public View createView(ViewGroup container) {
        // The popup is not attached here; Tooltip.showTooltip clears the container and adds it
        // afterwards.
        return layoutInflater.inflate(R.layout.view_tracker_tooltip_baby_details_popup, container, false);
    }

    @Override
    public void positionView(View view, TrackerTooltipsInfo viewsInfo) {
        // Fixed width with unbounded height, so the measured height fits the content wrapped to
        // that width.
        view.measure(MeasureSpec.makeMeasureSpec(this.popupWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        View babyView = viewsInfo.getBabyView();
        int babyViewLeft = babyView.getLeft();
        int viewMeasuredWidth = view.getMeasuredWidth();

        // Example: with a popup width of 300 and a baby view left edge of 200, the popup does not
        // fit. It is pinned at x 0, narrowed to 200 and measured again, so the centring below uses
        // the taller, narrower height. With a left edge of 400, the translation is 100, which puts
        // the popup's right edge at the baby view's left.
        if (viewMeasuredWidth > babyViewLeft) {
            // Not enough room: shrink popup to the space left of the photo.
            view.setTranslationX(0);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = babyViewLeft;
            view.setLayoutParams(layoutParams);
            view.measure(MeasureSpec.makeMeasureSpec(babyViewLeft, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        } else {
            // Position popup on the left side of the photo.
            view.setTranslationX(babyViewLeft - viewMeasuredWidth);
        }
        // Centring: a baby view 240 high and a popup 100 high give 70, which is added to the baby
        // view's top. The result is negative when the popup is taller.
        float translationY = (babyView.getMeasuredHeight() - view.getMeasuredHeight()) / 2.f;
        view.setTranslationY(babyView.getTop() + translationY);
    }
}
