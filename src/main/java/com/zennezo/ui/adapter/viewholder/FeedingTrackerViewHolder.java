/*
 * Shows a feeding tracker card with the time since the latest feeding, pumping and diaper entries,
 * and passes taps on its buttons to a tracker callback. bindView picks the first entry of each
 * kind from the given list, sets the side and diaper icons and writes the relative-time text.
 * While the card is visible, a tick source calls onTick, which rebuilds that text. A one-time "add
 * more" tooltip appears on bind when a preference flag allows it. A main-thread Handler dismisses
 * the tooltip five seconds after it is scheduled and turns the flag off in shared preferences, and
 * recycle cancels the timeout and dismisses the tooltip.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.feeding.activities.Activity;
import com.zennezo.feeding.activities.BreastfeedingActivity;
import com.zennezo.feeding.activities.DiaperActivity;
import com.zennezo.feeding.activities.PumpingActivity;
import com.zennezo.tracking.TrackingPageParams;
import com.zennezo.ui.adapter.BabyFeedingTrackerCallback;
import com.zennezo.ui.feeding.SimpleTooltipPopup;
import com.zennezo.ui.feeding.TickCallback;
import com.zennezo.ui.feeding.Ticker;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.spans.FontSpan;
import com.zennezo.utils.visibility.ContainerLookup;
import com.zennezo.utils.visibility.VisibilityListener;
import com.zennezo.utils.visibility.VisibilityMeasurer;
import com.qualalia.view.R;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class FeedingTrackerViewHolder extends RecyclerView.ViewHolder
        implements VisibilityListener, ContainerLookup, View.OnClickListener, Recyclable {

    /**
     * Shown when no entry of a kind was picked, or when buildTimeAgoText finds the entry more than
     * 24 hours away.
     */
    public static final String NO_DATA = "-";

    /**
     * Kept as one field so registerTickCallback and unregisterTickCallback in onVisibilityChange
     * always receive the same object.
     */
    private final Ticker.Callback mTickerCallback = this::onTick;
    private final View mFeedingCta;
    private final TextView mFeedingTimeView;
    private final TextView mDiaperTimeView;
    private final TextView mPumpingTimeView;
    /**
     * Expanded with the bold elapsed-time text for past times only; future times are shown without
     * it.
     */
    private final CharSequence mTimeAgoTemplate;
    /**
     * Shared buffer that formatElapsedTime clears and refills on each call; its result is turned
     * into a String, so later calls do not change text already returned.
     */
    private final StringBuilder mTimeBuilder;

    /**
     * One builder per text view, because buildTimeAgoText clears and refills whichever builder it
     * is given.
     */
    private final SpannableStringBuilder mLastFeedingText;

    private final SpannableStringBuilder mLastDiaperText;
    private final SpannableStringBuilder mLastPumpingText;

    @Nullable
    private final BabyFeedingTrackerCallback mTrackerCallback;

    /**
     * Set by bindView before assignActivities iterates it.
     */
    @SuppressWarnings("NullableProblems")
    @NonNull
    private List<Activity> mActivities;
    /**
     * First breastfeeding or bottle-feeding entry (type 1 or 2) in the last bound list, or null
     * when there is none.
     */
    @Nullable
    private Activity mFeedingActivity = null;
    @Nullable
    private PumpingActivity mPumpingActivity = null;
    @Nullable
    private DiaperActivity mDiaperActivity = null;
    /**
     * Read from preferences at construction; TooltipTimeoutCallback sets it to false when the
     * tooltip times out.
     */
    private boolean mAddMoreTooltipEnabled;

    @NonNull
    private final VisibilityMeasurer mVisibilityMeasurer;
    @Nullable
    private TickCallback mTickCallback;
    private final View mFeedingLeftIcon;
    private final View mFeedingRightIcon;
    private final View mPumpingLeftIcon;

    private final View mPumpingRightIcon;

    private final ImageView mDiaperLeftIcon;
    private final ImageView mDiaperRightIcon;
    private final View mAddMoreView;
    /**
     * Null when the tooltip was disabled at construction; every use checks for null.
     */
    private final Handler mTooltipHandler;
    @Nullable
    private SimpleTooltipPopup mAddMoreTooltip;
    /**
     * Found once by lookupContainer and then reused.
     */
    private View mContainerView;

    public FeedingTrackerViewHolder(
            @NonNull View itemView,
            @Nullable BabyFeedingTrackerCallback callback,
            @NonNull ViewLifecycleProvider lifecycleProvider,
            @Nullable TickCallback tickCallback,
            @Nullable TrackingPageParams trackingPageParams) {
        super(itemView);
        mTrackerCallback = callback;
        mTickCallback = tickCallback;
        final Resources res = itemView.getResources();
        mTimeAgoTemplate = res.getText(R.string.feeding_time_ago_template);

        mTimeBuilder = new StringBuilder();

        mLastFeedingText = new SpannableStringBuilder();

        mLastDiaperText = new SpannableStringBuilder();
        mLastPumpingText = new SpannableStringBuilder();
        // The measurer reports visibility to onVisibilityChange and uses this holder as its
        // ContainerLookup.
        mVisibilityMeasurer = new VisibilityMeasurer(itemView, this);
        mVisibilityMeasurer.setVisibilityListener(this);
        mFeedingTimeView = itemView.findViewById(R.id.feeding_cta_time);
        mPumpingTimeView = itemView.findViewById(R.id.pumping_cta_time);
        mDiaperTimeView = itemView.findViewById(R.id.diaper_cta_time);

        mFeedingCta =  itemView.findViewById(R.id.feeding_cta);
        mFeedingCta.setOnClickListener(this);

        mFeedingLeftIcon = itemView.findViewById(R.id.imgv_feeding_left);
        mFeedingRightIcon = itemView.findViewById(R.id.imgv_feeding_right);

        mPumpingLeftIcon = itemView.findViewById(R.id.imgv_pumping_left);
        mPumpingRightIcon = itemView.findViewById(R.id.imgv_pumping_right);

        mDiaperLeftIcon = itemView.findViewById(R.id.imgv_diaper_summary_left);
        mDiaperRightIcon = itemView.findViewById(R.id.imgv_diaper_summary_right);

        // All five click targets share this holder as listener; onClick dispatches by view id.
        itemView.findViewById(R.id.feeding_history).setOnClickListener(this);

        mAddMoreView = itemView.findViewById(R.id.feeding_add_more);
        mAddMoreView.setOnClickListener(this);

        itemView.findViewById(R.id.pumping_cta).setOnClickListener(this);
        itemView.findViewById(R.id.diaper_cta).setOnClickListener(this);

        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(itemView.getContext());
        // Defaults to true, so the tooltip keeps appearing until a timeout writes false.
        mAddMoreTooltipEnabled = sp.getBoolean("feeding_p_s_addmore_tooltip_enabled", true);

        // The handler is final, so a holder built while the flag is off never schedules a timeout.
        if (mAddMoreTooltipEnabled) {
            final TooltipTimeoutCallback callback2 = new TooltipTimeoutCallback(this);
            mTooltipHandler = new Handler(Looper.getMainLooper(), callback2);
        } else {
            mTooltipHandler = null;
        }
    }

    /**
     * Takes the absolute difference in whole minutes, so argument order does not matter and
     * partial minutes are dropped, then splits it into hours and minutes. Example: 7,500,000 ms is
     * 125 minutes, giving hours 2 and minutes 5 and the hours-and-minutes format; 2,700,000 ms is
     * 45 minutes, giving hours 0 and the minutes-only format.
     */
    @NonNull
    public static CharSequence formatElapsedTime(@NonNull StringBuilder timeBuilder,
                                          @NonNull Resources res,
                                          long time1, long time2) {
        long delta = Math.abs(time2 - time1) / 1000 / 60;
        long hours = delta / 60;
        long minutes = delta % 60;
        timeBuilder.setLength(0);

        // Locale.US keeps number formatting the same on every device locale.
        Formatter formatter = new Formatter(timeBuilder, Locale.US);

        String minutesPart = res.getQuantityString(R.plurals.plural_minutes_short,
                (int) minutes, minutes);

        if (hours <= 0) {
            return formatter
                    .format(res.getString(R.string.feeding_last_ate_minutes_fmt), minutesPart)
                    .toString();
        } else {
            String hoursPart = res.getQuantityString(R.plurals.plural_hours_short,
                    (int) hours, hours);
            return formatter
                    .format(res.getString(R.string.feeding_last_ate_hours_minutes_fmt), hoursPart, minutesPart)
                    .toString();
        }
    }

    /**
     * Refreshes only the time text; nothing happens when no tick source was supplied.
     */
    private void onTick() {
        if (mTickCallback != null) {
            bindLastAte();
        }
    }

    /**
     * Each of the three views gets NO_DATA when its entry is null, otherwise text from that
     * entry's start date.
     */
    public void bindLastAte() {
        CharSequence feedingLastAte = NO_DATA;
        if (mFeedingActivity != null) {
            feedingLastAte = buildLastAteText(mLastFeedingText, mFeedingActivity.getStartDate());
        }
        mFeedingTimeView.setText(feedingLastAte);

        CharSequence lastDiaperAte = NO_DATA;

        if (mDiaperActivity != null) {
            lastDiaperAte = buildLastAteText(mLastDiaperText,
                    mDiaperActivity.getStartDate());
        }
        mDiaperTimeView.setText(lastDiaperAte);
        CharSequence lastPumpingAte = NO_DATA;
        if (mPumpingActivity != null) {
            lastPumpingAte = buildLastAteText(mLastPumpingText,
                    mPumpingActivity.getStartDate());
        }
        mPumpingTimeView.setText(lastPumpingAte);

    }

    /**
     * Clears the previous picks first, so entries from an earlier list never survive a rebind.
     * assignActivities must run before bindLastAte, which reads the picks.
     */
    public void bindView(@NonNull List<Activity> activities) {
        mActivities = activities;
        mFeedingActivity = null;

        mPumpingActivity = null;
        mDiaperActivity = null;
        assignActivities();
        bindLastAte();

        showAddMoreTooltip();
    }

    /**
     * Keeps only the first entry of each kind in list order and sets the icon visibilities from
     * those picks.
     */
    private void assignActivities() {
        boolean showFeedingLeftIcon = false;
        boolean showFeedingRightIcon = false;
        boolean showPumpingLeftIcon = false;
        boolean showPumpingRightIcon = false;
        boolean showDiaperLeftIcon = false;
        boolean showDiaperRightIcon = false;

        for (Activity activity : mActivities) {
            // Stops scanning once all three kinds are found.
            if (mFeedingActivity != null && mPumpingActivity != null
                    && mDiaperActivity != null) {
                break;
            }
            int activityType = activity.getActivityType();

            // Activity types: 1 - breastfeeding, 2 - bottle feeding, 3 - pumping, 4 - diaper
            final boolean breastfeedingSelected = activityType == 1;
            final boolean bottlefeedingSelected = activityType == 2;
            if (mFeedingActivity == null && (breastfeedingSelected || bottlefeedingSelected)) {
                mFeedingActivity = activity;
                // A bottle-feeding pick leaves both feeding side icons hidden; only breastfeeding
                // sets them.
                mFeedingCta.setBackgroundResource(bottlefeedingSelected
                        ? R.drawable.feeding_bottle_btn_bg : R.drawable.feeding_btn_bg);
                if (breastfeedingSelected) {
                    // Bit 2 shows the right icon and bit 1 the left icon; a side value of 3 shows
                    // both, and 0 shows neither.
                    int side = ((BreastfeedingActivity)activity).getLastSide();
                    showFeedingRightIcon = (side & 2) == 2;
                    showFeedingLeftIcon = (side & 1) == 1;
                }
            }
            if (mPumpingActivity == null && activityType == 3) {
                mPumpingActivity = (PumpingActivity) activity;
                // Uses the same bit tests as breastfeeding.
                int side = ((PumpingActivity)activity).getLastSide();
                showPumpingRightIcon = (side & 2) == 2;
                showPumpingLeftIcon = (side & 1) == 1;
            }

            if (mDiaperActivity == null && activityType == 4) {
                mDiaperActivity = (DiaperActivity) activity;
                int type = ((DiaperActivity)activity).getType();
                // Types 1 and 4 place their image on the left icon and types 2 and 3 on the right,
                // matching the visibility flags below; any other type shows neither icon.
                bindDiaperIcon(type);
                showDiaperLeftIcon = (type == 1 || type == 4);
                showDiaperRightIcon = (type == 2 || type == 3);
            }
        }
        // All six visibilities are written on every bind, so icons from a previous bind are hidden
        // when not needed.
        mFeedingLeftIcon.setVisibility(showFeedingLeftIcon? View.VISIBLE : View.GONE);
        mFeedingRightIcon.setVisibility(showFeedingRightIcon? View.VISIBLE : View.GONE);

        mPumpingLeftIcon.setVisibility(showPumpingLeftIcon? View.VISIBLE : View.GONE);
        mPumpingRightIcon.setVisibility(showPumpingRightIcon? View.VISIBLE : View.GONE);

        mDiaperLeftIcon.setVisibility(showDiaperLeftIcon? View.VISIBLE : View.GONE);
        mDiaperRightIcon.setVisibility(showDiaperRightIcon? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the less-than-a-minute string under 60,000 ms, NO_DATA beyond 86,400,000 ms, and
     * otherwise the output of formatElapsedTime. The text is then set in bold. Example: an entry
     * 90 seconds old gives "1" minute text expanded into the time-ago template.
     */
    @NonNull
    private CharSequence buildTimeAgoText(@NonNull SpannableStringBuilder spanBuilder,
                                          long time) {
        final Resources res = itemView.getResources();
        CharSequence elapsedTimeText;
        long currentTime = System.currentTimeMillis();
        long delta = Math.abs(currentTime - time);
        if (delta < 60000) {
            elapsedTimeText = res.getString(R.string.feeding_time_less_than_minute);
        } else if (delta > 86400000) {
            return NO_DATA;
        } else {
            elapsedTimeText = formatElapsedTime(mTimeBuilder, res, time, currentTime);
        }
        // Removes both the old text and the old font span before the builder is reused.
        spanBuilder.clear();
        spanBuilder.clearSpans();
        spanBuilder.append(elapsedTimeText);
        spanBuilder.setSpan(new FontSpan(itemView.getContext(), R.font.montserrat_bold),
                0, spanBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // A start time in the future skips the template and returns only the bold elapsed text.
        return (time > currentTime) ? spanBuilder : TextUtils.expandTemplate(
                mTimeAgoTemplate, spanBuilder);
    }

    /**
     * Removes only messages with what 0, the only kind this class sends.
     */
    private void cancelTooltipTimeout() {
        if (mTooltipHandler != null) {
            mTooltipHandler.removeMessages(0);
        }
    }

    private void dismissTooltip() {
        if (mAddMoreTooltip != null) {
            mAddMoreTooltip.dismiss();
        }
    }

    /**
     * More than 86,400,000 ms away gives the more-than-24h string; exactly 86,400,000 ms or less
     * goes to buildTimeAgoText.
     */
    @NonNull
    private CharSequence buildLastAteText(@NonNull SpannableStringBuilder spanBuilder, long time) {
        long currentTime = System.currentTimeMillis();
        long delta = Math.abs(currentTime - time);

        return (delta <= 86400000) ? buildTimeAgoText(spanBuilder, time)
                : itemView.getContext().getString(R.string.feeding_time_more_than_24h_ago);
    }

    /**
     * Cancels first, so repeated calls restart the 5000 ms window instead of queuing several
     * timeouts.
     */
    private void scheduleTooltipTimeout() {
        cancelTooltipTimeout();
        if (mTooltipHandler != null) {
            mTooltipHandler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    /**
     * Has no default case: other values leave both images unchanged.
     */
    private void bindDiaperIcon(int diaperType) {
        switch (diaperType) {
            case 1:
                mDiaperLeftIcon.setImageResource(R.drawable.ic_diaper_pee);
                break;
            case 2:
                mDiaperRightIcon.setImageResource(R.drawable.ic_diaper_poop);
                break;
            case 3:
                mDiaperRightIcon.setImageResource(R.drawable.ic_diaper_mixed);
                break;
            case 4:
                mDiaperLeftIcon.setImageResource(R.drawable.ic_diaper_dry);
                break;
        }
    }

    /**
     * The first ancestor found with the coordinator_layout id is cached and returned for every
     * later child, even a different one.
     */
    @Override
    public View lookupContainer(View child) {
        if (mContainerView == null) {
            mContainerView = UIUtils.findParentWithId(child, R.id.coordinator_layout);
        }
        return mContainerView;
    }

    /**
     * Creates the popup at most once per holder; the null check stops a new one on each rebind.
     * The layout strategy aligns it to the top end of the button with a horizontal offset and
     * supplies backgrounds for the above and below positions.
     */
    private void showAddMoreTooltip() {
        final Context context = mAddMoreView.getContext();
        if (mAddMoreTooltipEnabled && mAddMoreTooltip == null) {
            mAddMoreTooltip = new SimpleTooltipPopup.Builder()
                    .content(context, R.layout.feeding_tracker_parenting_summary_tooltip_add_more)
                    .anchor(mAddMoreView)
                    .layoutStrategy(new TooltipLayoutStrategy(context.getResources()
                            .getDimensionPixelSize(R.dimen.feeding_tooltip_add_more_horizontal_offset),
                            0,
                            Gravity.TOP | Gravity.END,
                            UIUtils.getDrawable(context, R.drawable.bg_feeding_history_tooltip_above),
                            UIUtils.getDrawable(context, R.drawable.bg_feeding_history_tooltip)))
                    .show();
            scheduleTooltipTimeout();
        }
    }

    /**
     * Does nothing without a callback. The feeding button opens type 1 with no entry when none was
     * picked, while pumping and diaper always pass no entry.
     */
    @Override
    public void onClick(final View view) {
        if (mTrackerCallback != null) {
            int id = view.getId();
            if (id == R.id.feeding_history) {
                mTrackerCallback.onOpenHistoryClick();
            } else if (id == R.id.feeding_cta) {
                if (mFeedingActivity != null) {
                    mTrackerCallback.onOpenFeeding(
                            mFeedingActivity.getActivityType(), mFeedingActivity);
                } else {
                    mTrackerCallback.onOpenFeeding(
                            1, null);
                }
            } else if (id == R.id.pumping_cta) {
                mTrackerCallback.onOpenFeeding(
                        3, null);

            } else if (id == R.id.diaper_cta) {
                mTrackerCallback.onOpenFeeding(
                        4, null);

            } else if (id == R.id.feeding_add_more) {
                mTrackerCallback.onAddMoreClick();
            }
        }
    }

    /**
     * Becoming visible restarts the full five-second tooltip timeout, and becoming hidden cancels
     * it, so only visible time counts. Ticks are registered only while the card is visible.
     */
    @Override
    public void onVisibilityChange(boolean isVisible) {
        if (isVisible) {
            scheduleTooltipTimeout();
        } else {
            cancelTooltipTimeout();
        }
        if (mTickCallback != null) {
            if (isVisible) {
                mTickCallback.registerTickCallback(mTickerCallback);
            } else {
                mTickCallback.unregisterTickCallback(mTickerCallback);
            }
        }
    }

    /**
     * Cancels before dismissing, so no pending timeout runs on the tooltip later.
     */
    @Override
    public void recycle() {
        cancelTooltipTimeout();
        dismissTooltip();
    }

    /**
     * Holds the holder weakly, so a pending message does not keep it alive; a collected holder is
     * skipped.
     */
    static class TooltipTimeoutCallback implements Handler.Callback {

        private final WeakReference<FeedingTrackerViewHolder> mFeedingHolder;

        TooltipTimeoutCallback(@NonNull FeedingTrackerViewHolder holder) {
            mFeedingHolder = new WeakReference<>(holder);
        }

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 0) {
                FeedingTrackerViewHolder holder = mFeedingHolder.get();
                if (holder != null) {
                    SimpleTooltipPopup tooltip = holder.mAddMoreTooltip;
                    if (tooltip != null) {
                        tooltip.dismiss();
                    }
                    // Clears both the field and the stored preference, so this holder and any
                    // holder built later skip the tooltip.
                    holder.mAddMoreTooltipEnabled = false;
                    PreferenceManager
                            .getDefaultSharedPreferences(holder.itemView.getContext())
                            .edit()
                            .putBoolean("feeding_p_s_addmore_tooltip_enabled", false)
                            .apply();
                }
                // Returns true for message 0 only; other messages are left unhandled.
                return true;
            }
            return false;
        }
    }

    /**
     * Swaps the tooltip background whenever the popup switches between sitting above and below its
     * anchor.
     */
    static class TooltipLayoutStrategy extends SimpleTooltipPopup.BasicLayoutStrategy {

        @NonNull
        private final Drawable mAboveBackground;
        @NonNull
        private final Drawable mBelowBackground;

        @Nullable
        private SimpleTooltipPopup mTooltip;

        /**
         * Compares the popup's position with the last one seen and changes the background only on
         * a switch; returning true lets drawing continue.
         */
        private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            boolean wasAboveAnchor;

            @Override
            public boolean onPreDraw() {
                SimpleTooltipPopup tooltip = mTooltip;
                if (tooltip != null) {
                    boolean isAboveAnchor = tooltip.isAboveAnchor();
                    if (wasAboveAnchor != isAboveAnchor) {
                        wasAboveAnchor = isAboveAnchor;
                        mTooltip.getContentView().setBackground(isAboveAnchor
                                ? mAboveBackground : mBelowBackground);
                    }
                }
                return true;
            }
        };

        TooltipLayoutStrategy(int x, int y, int gravity,
                              @NonNull Drawable aboveBackground,
                              @NonNull Drawable belowBackground) {
            super(x, y, gravity);
            mAboveBackground = aboveBackground;
            mBelowBackground = belowBackground;
        }

        /**
         * Registers the pre-draw listener before the base layout runs. The isAlive check avoids
         * the exception ViewTreeObserver throws when it is no longer alive.
         */
        @Override
        public void onShow(@NonNull SimpleTooltipPopup tooltip, @NonNull View anchor) {
            mTooltip = tooltip;
            View tooltipView = tooltip.getContentView();

            ViewTreeObserver tooltipViewTreeObserver = tooltipView.getViewTreeObserver();
            if (tooltipViewTreeObserver.isAlive()) {
                tooltipViewTreeObserver.addOnPreDrawListener(preDrawListener);
            }

            super.onShow(tooltip, anchor);
        }

        /**
         * Clears mTooltip before removing the listener, so a pre-draw that still runs finds no
         * tooltip and does nothing.
         */
        @Override
        public void onDismiss() {
            super.onDismiss();
            SimpleTooltipPopup tooltip = mTooltip;
            mTooltip = null;

            if (tooltip != null) {
                ViewTreeObserver tooltipViewTreeObserver =
                        tooltip.getContentView().getViewTreeObserver();
                if (tooltipViewTreeObserver.isAlive()) {
                    tooltipViewTreeObserver.removeOnPreDrawListener(preDrawListener);
                }
            }
        }
    }
}
