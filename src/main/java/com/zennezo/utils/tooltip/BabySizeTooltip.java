/*
 * Works like the other preference-keyed tooltips, with its own key. Only the size view gets a
 * reveal circle, at 1.5 times its radius. The popup is centred horizontally on the size view and
 * hangs over its bottom edge.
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

import java.util.Collections;
import java.util.List;

public class BabySizeTooltip extends Tooltip {
    public final LayoutInflater layoutInflater;
    public final SharedPreferences prefs;
    public final int popupWidth;

    public BabySizeTooltip(@NonNull Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.layoutInflater = LayoutInflater.from(context);
        this.popupWidth = context.getResources().getDimensionPixelSize(R.dimen.tooltip_popup_width);
    }

    @Override
    public boolean isNeedToShow() {
        return this.prefs.getBoolean("tooltip_b_s_enabled", true);
    }

    @Override
    public void disable() {
        this.prefs.edit()
                .putBoolean("tooltip_b_s_enabled", false)
                .apply();
    }

    @Override
    public float getCircularRevealSizeMultiplier() {
        return 1.5f;
    }

    @Override
    public List<View> getAnimatedViews(TrackerTooltipsInfo info) {
        // This one-element list is also what the manager's click handling checks with contains.
        return Collections.singletonList(info.getSizeView());
    }

    @Override
    public void reset() {
        this.prefs.edit().remove("tooltip_b_s_enabled").apply();
    }

    @Override
    public View createView(ViewGroup container) {
        return layoutInflater.inflate(R.layout.view_tracker_tooltip_baby_size_popup, container, false);
    }

    @Override
    public void positionView(View view, TrackerTooltipsInfo viewsInfo) {
        // Measured before translating, because both offsets below depend on the popup's measured
        // size.
        view.measure(MeasureSpec.makeMeasureSpec(this.popupWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        View sizeView = viewsInfo.getSizeView();

        // The popup's top sits three quarters of its height above the size view's bottom. Example:
        // bottom 500 and height 200 give a top of 350, so the lowest 50 pixels extend below the
        // view.
        view.setTranslationY(sizeView.getBottom() - (view.getMeasuredHeight() * .75f));

        // Example: size view 100 wide and popup 300 wide give -100, so the popup overhangs by 100
        // on each side; nothing clamps it to the container.
        float translationX = (sizeView.getMeasuredWidth() - view.getMeasuredWidth()) / 2.f;
        view.setTranslationX(sizeView.getLeft() + translationX);
    }
}
