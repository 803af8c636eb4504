/*
 * Builds a preference-keyed one-time tooltip on DefaultTooltip, which places the popup against a
 * single anchor view passed in directly. The placement rule matches BabyDetailsTooltip: left of
 * the anchor and centred on it vertically, or shrunk to the space left of the anchor when it does
 * not fit. Reveal circles still come from the tracker's baby, body and science views at three
 * times their radius.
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

public class BodySkinTonePickerTooltip extends DefaultTooltip {
    public final LayoutInflater layoutInflater;
    public final SharedPreferences mPrefs;
    public final int popupWidth;

    public BodySkinTonePickerTooltip(@NonNull Context context) {
        this.mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.layoutInflater = LayoutInflater.from(context);
        this.popupWidth = context.getResources().getDimensionPixelSize(R.dimen.tooltip_popup_width);
    }

    @Override
    public boolean isNeedToShow() {
        // An absent key means true, so the tooltip shows until disable or after reset.
        return mPrefs.getBoolean("tooltip_skin_tone_picker_enabled", true);
    }

    @Override
    public void disable() {
        mPrefs.edit()
                .putBoolean("tooltip_skin_tone_picker_enabled", false)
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
        this.mPrefs.edit().remove("tooltip_skin_tone_picker_enabled").apply();
    }

    @Override
    public View createView(ViewGroup container) {
        return layoutInflater.inflate(R.layout.view_skin_tone_picker_tooltip_popup, container, false);
    }

    @Override
    public void positionView(View view, View anchorView) {
        // Width is fixed and height unbounded, so the fit test below compares the popup's full
        // width with the room left of the anchor.
        view.measure(MeasureSpec.makeMeasureSpec(this.popupWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Despite its name, this holds the anchor's left edge within its parent.
        int babyViewLeft = anchorView.getLeft();
        int viewMeasuredWidth = view.getMeasuredWidth();

        // When the popup is wider than that space, it is moved to x 0, its layout width is set to
        // the space, and it is remeasured so the centring uses the new height.
        if (viewMeasuredWidth > babyViewLeft) {
            // Not enough room: shrink popup to the space left of the anchor.
            view.setTranslationX(0);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = babyViewLeft;
            view.setLayoutParams(layoutParams);
            view.measure(MeasureSpec.makeMeasureSpec(babyViewLeft, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        } else {
            // Makes the popup's right edge meet the anchor's left edge.
            view.setTranslationX(babyViewLeft - viewMeasuredWidth);
        }

        // Half the height difference centres the popup on the anchor, for example (120 - 80) / 2 =
        // 20 below the anchor's top.
        float translationY = (anchorView.getMeasuredHeight() - view.getMeasuredHeight()) / 2.f;
        view.setTranslationY(anchorView.getTop() + translationY);
    }
}
