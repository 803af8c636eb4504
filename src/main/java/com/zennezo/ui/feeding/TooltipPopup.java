/*
 * Shows one-time feeding tooltips anchored to a view, with one persisted enabled flag for each
 * tooltip type. isTooltipEnabled reads the flag from default shared preferences and defaults to
 * true. show() wraps the arguments in a TooltipAction and posts it. When that action runs, it
 * writes the flag false, inflates the tooltip layout, and picks text, background, measured width,
 * offsets and gravity for the type. It then shows a SimpleTooltipPopup, attaches the dismiss
 * listener and passes the popup to the caller's callback.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.zennezo.utils.ViewSizeDependentAction;
import com.qualalia.view.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

public final class TooltipPopup {

    public interface ShowTooltipCallback {
        void showTooltipCallback(@Nullable View anchorView);
    }

    public interface PopupReadyCallback {
        void onPopupReady(@NonNull PopupWindow popup);
    }

    @IntDef({
            Type.TOOLTIP_FEEDING_BOTTLE,
            Type.TOOLTIP_FEEDING_PUMP,
            Type.TOOLTIP_FEEDING_TIMELINE,
            Type.TOOLTIP_FEEDING_SUMMARY
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        int TOOLTIP_FEEDING_BOTTLE = 0;
        int TOOLTIP_FEEDING_PUMP = 1;
        int TOOLTIP_FEEDING_TIMELINE = 2;
        int TOOLTIP_FEEDING_SUMMARY = 3;
    }

    /**
     * Delegates to getTooltipPreferenceKey, so both names return the same key for each type.
     */
    public static String getPreferenceKey(@Type int type) {
        return getTooltipPreferenceKey(type);
    }

    @NonNull
    public static String getTooltipPreferenceKey(@Type int type) {
        switch (type) {
            case Type.TOOLTIP_FEEDING_BOTTLE:
                return "feeding_b_show_tooltip";
            case Type.TOOLTIP_FEEDING_PUMP:
                return "feeding_p_show_tooltip";
            case Type.TOOLTIP_FEEDING_TIMELINE:
                return "tooltip_f_h_t_enabled";
            case Type.TOOLTIP_FEEDING_SUMMARY:
                return "tooltip_f_h_s_enabled";
            // Any int outside the four constants throws, and isTooltipEnabled and execute pass the
            // exception on to their callers.
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static class TooltipAction extends ViewSizeDependentAction<View> {

        /**
         * Weak references keep the action from holding the caller's listener and callback alive.
         */
        public final WeakReference<PopupWindow.OnDismissListener> dismissListenerRef;
        public final WeakReference<PopupReadyCallback> callbackRef;

        @Type
        public final int tooltipType;

        public TooltipAction(@NonNull View anchorView,
                      @Type int tooltipType,
                      @NonNull PopupReadyCallback callback,
                      @NonNull PopupWindow.OnDismissListener dismissListener) {
            super(anchorView);
            this.tooltipType = tooltipType;
            this.callbackRef = new WeakReference<>(callback);
            this.dismissListenerRef = new WeakReference<>(dismissListener);
        }

        @Override
        public void execute(@NonNull View anchor) {
            PopupReadyCallback callback = callbackRef.get();
            PopupWindow.OnDismissListener dismissListener = dismissListenerRef.get();
            // If either reference has been cleared, execution stops before the preference is
            // written, so the tooltip still counts as enabled.
            if (callback == null || dismissListener == null) {
                return;
            }
            Context context = anchor.getContext();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            String preferenceKey = getPreferenceKey(tooltipType);
            // The flag is cleared before the popup is built, so the tooltip counts as shown even
            // if a later step fails.
            pref.edit()
                    .putBoolean(preferenceKey, false)
                    .apply();
            SimpleTooltipPopup.Builder builder = new SimpleTooltipPopup.Builder();

            View tooltipView = LayoutInflater.from(context)
                    .inflate(R.layout.view_feeding_tracker_tooltip, null, false);
            tooltipView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView text1 = tooltipView.findViewById(android.R.id.text1);
            // Defaults of x = y = 0 and BOTTOM|END gravity are kept by the timeline and summary
            // branches, which change only y.
            int wSpec, hSpec, x = 0, y = 0, gravity = Gravity.BOTTOM | Gravity.END;
            // The height is unspecified, so the tooltip takes whatever height its text needs.
            hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            switch (tooltipType) {
                case Type.TOOLTIP_FEEDING_PUMP:
                    gravity = Gravity.BOTTOM | Gravity.START;
                    text1.setBackgroundResource(R.drawable.tooltip_top_bottom);
                    text1.setText(R.string.feeding_tracker_volume_analog_tooltip);
                    Resources resources = context.getResources();
                    int handleWidth = resources.getDimensionPixelSize(R.dimen.feeding_volume_analog_handle_width_pump);
                    // The width cap is twice the anchor width minus the handle width, but never
                    // below the layout's minimum width. For example, anchor 300 and handle 60 give
                    // an AT_MOST cap of 480.
                    wSpec = View.MeasureSpec.makeMeasureSpec(Math.max((anchor.getWidth() - handleWidth) * 2, tooltipView.getMinimumWidth()), View.MeasureSpec.AT_MOST);
                    tooltipView.measure(wSpec, hSpec);
                    x = -tooltipView.getMeasuredWidth() / 2;
                    // This centres the tooltip horizontally on the start position and places it
                    // fully above the bottom padding. For example, measured 240 by 80 with padding
                    // 20 gives x = -120 and y = -100.
                    y = -(anchor.getPaddingBottom() + tooltipView.getMeasuredHeight());
                    break;
                case Type.TOOLTIP_FEEDING_BOTTLE:
                    gravity = Gravity.BOTTOM | Gravity.START;
                    text1.setBackgroundResource(R.drawable.tooltip_right_left);
                    text1.setText(R.string.feeding_tracker_volume_analog_tooltip);
                    // The horizontal offset is the bottle handle width plus the cap radius; it
                    // limits the width and also shifts the popup along x.
                    int rightOffset = context.getResources().getDimensionPixelSize(R.dimen.feeding_volume_analog_handle_width_bottle) + context.getResources().getDimensionPixelSize(R.dimen.feeding_volume_analog_handle_cap_radius);
                    wSpec = View.MeasureSpec.makeMeasureSpec(Math.max(anchor.getWidth() - rightOffset, tooltipView.getMinimumWidth()), View.MeasureSpec.AT_MOST);
                    tooltipView.measure(wSpec, hSpec);
                    x = rightOffset;
                    // Only half the height is subtracted, so the tooltip's vertical centre sits at
                    // the bottom padding line. For example, padding 20 and height 80 give y = -60.
                    y = -(anchor.getPaddingBottom() + tooltipView.getMeasuredHeight() / 2);
                    break;
                case Type.TOOLTIP_FEEDING_TIMELINE:
                    text1.setText(R.string.tooltip_feeding_history_timeline);
                    text1.setBackgroundResource(R.drawable.bg_feeding_history_tooltip);
                    resources = context.getResources();
                    wSpec = View.MeasureSpec.makeMeasureSpec(resources.getDimensionPixelSize(R.dimen.feeding_history_timeline_tooltip_width), View.MeasureSpec.AT_MOST);
                    tooltipView.measure(wSpec, hSpec);
                    // A positive offset from a dimension resource; x stays 0 and gravity stays
                    // BOTTOM|END.
                    y = resources.getDimensionPixelSize(R.dimen.feeding_history_bottom_offset);
                    break;
                case Type.TOOLTIP_FEEDING_SUMMARY:
                default:
                    text1.setText(R.string.tooltip_feeding_history_summary);
                    text1.setBackgroundResource(R.drawable.bg_feeding_history_tooltip);
                    resources = context.getResources();
                    wSpec = View.MeasureSpec.makeMeasureSpec(resources.getDimensionPixelSize(R.dimen.feeding_history_summary_tooltip_width), View.MeasureSpec.AT_MOST);
                    tooltipView.measure(wSpec, hSpec);
                    y = resources.getDimensionPixelSize(R.dimen.feeding_history_bottom_offset);
                    break;
            }

            // The offsets and gravity chosen above go to the layout strategy; measure() was called
            // earlier so measured sizes were available for those offsets.
            SimpleTooltipPopup popup = builder
                    .content(tooltipView)
                    .anchor(anchor)
                    .layoutStrategy(new SimpleTooltipPopup.BasicLayoutStrategy(x, y, gravity))
                    .show();

            // The caller's dismiss listener is attached to the popup only after show() has
            // returned.
            popup.addOnDismissListener(dismissListener);

            // The caller receives the shown popup, which lets it keep a reference or dismiss it.
            callback.onPopupReady(popup);
        }
    }

    public static boolean isTooltipEnabled(@NonNull Context context, @Type int type) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String preferenceKey = getPreferenceKey(type);
        // A missing value reads as true, so every tooltip stays enabled until its action has run
        // once.
        return pref.getBoolean(preferenceKey, true);
    }

    public static void show(
            @NonNull View anchorView,
            @Type int tooltipType,
            @NonNull PopupReadyCallback callback,
            @NonNull PopupWindow.OnDismissListener dismissListener
    ) {
        // The popup is not built in this call; post() hands the action to ViewSizeDependentAction,
        // which later calls execute with the anchor.
        new TooltipAction(anchorView, tooltipType, callback, dismissListener).post();
    }
}
