/*
 * Temporarily changes an AppBarLayout into a collapsing week navigation header and later restores
 * it. attach replaces the app bar's state list animator, appends a navigation bar with a title and
 * previous/next buttons, adds the scroll flag to the toolbar and registers the listener. detach
 * reverses each of these changes. On each offset change, the title size is interpolated between
 * its expanded and collapsed sizes. Button taps go to a WeekByWeekBuilder.Callback, and at most
 * one AppBarScrollListener is kept on a RecyclerView at a time.
 */
package com.zennezo.ui.fragment;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.utils.MonthByMonthUtils;
import com.qualalia.view.R;

/**
 * An offset listener that adds a navigation bar to an app bar and scales its title while collapsing.
 */
public class TodayFragmentNavigationCollapseListener
        implements AppBarLayout.OnOffsetChangedListener,
        View.OnClickListener {

    /**
     * The inflated bar holding the title and arrow buttons; detach removes it from the app bar.
     */
    public final View navigationBar;

    /**
     * The toolbar view.
     */
    public final View toolbar;

    /**
     * Original toolbar scroll flags.
     */
    public final int originalScrollFlags;

    /**
     * An original state list animator.
     */
    public final StateListAnimator originalStateListAnimator;

    /**
     * A title view.
     */
    public final TextView titleView;
    /**
     * A prev week button.
     */
    public final ImageView prevWeekButton;
    /**
     * A next week button.
     */
    public final ImageView nextWeekButton;
    /**
     * A expanded title text size.
     */
    public final float expandedTitleTextSize;
    /**
     * A collapsed title text size.
     */
    public final float collapsedTitleTextSize;

    /**
     * Callback
     */
    public WeekByWeekBuilder.Callback callback;

    /**
     * A recycler view scroll listener
     */
    public AppBarScrollListener scrollListener;

    /**
     * Returns the registered listener; callers need to keep it so they can call detach on the same
     * app bar later.
     */
    public static TodayFragmentNavigationCollapseListener attach(
            @NonNull AppBarLayout appBarLayout,
            @NonNull LayoutInflater inflater) {
        // The current animator is saved before it is replaced so detach can put it back.
        final StateListAnimator originalStateListAnimator = appBarLayout.getStateListAnimator();
        appBarLayout.setStateListAnimator(
                AnimatorInflater.loadStateListAnimator(
                        appBarLayout.getContext(),
                        R.animator.appbar_elevated2));
        View navBar = inflater.inflate(R.layout.action_bar_today_fragment_navigation_bar,
                appBarLayout, false);
        // The navigation bar is appended after the app bar's existing children.
        appBarLayout.addView(navBar);
        final View toolbar = appBarLayout.findViewById(R.id.toolbar);
        final AppBarLayout.LayoutParams toolbarLayoutParams =
                (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        final int originalScrollFlags = toolbarLayoutParams.getScrollFlags();
        // Adds SCROLL to the existing flags so the toolbar scrolls away, while the original flags
        // are kept for detach.
        toolbarLayoutParams.setScrollFlags(originalScrollFlags | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        TodayFragmentNavigationCollapseListener todayFragmentNavigationCollapseListener =
                new TodayFragmentNavigationCollapseListener(
                        navBar,
                        toolbar,
                        originalScrollFlags,
                        originalStateListAnimator);
        appBarLayout.addOnOffsetChangedListener(todayFragmentNavigationCollapseListener);
        return todayFragmentNavigationCollapseListener;
    }

    /**
     * The RecyclerView must be the one given to addScrollListener; it is used only when a scroll
     * listener exists.
     */
    public void detach(@NonNull AppBarLayout appBarLayout, RecyclerView recyclerView) {
        final StateListAnimator stateListAnimator = appBarLayout.getStateListAnimator();
        final StateListAnimator originalStateListAnimator = this.originalStateListAnimator;
        // The original animator is put back only if the app bar currently has a different one.
        if (stateListAnimator != originalStateListAnimator) {
            appBarLayout.setStateListAnimator(originalStateListAnimator);
        }
        final AppBarScrollListener scrollListener = this.scrollListener;
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            scrollListener.release();
        }
        appBarLayout.removeView(navigationBar);
        appBarLayout.removeOnOffsetChangedListener(this);
        final AppBarLayout.LayoutParams toolbarLayoutParams =
                (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        final int scrollFlags =
                toolbarLayoutParams.getScrollFlags();
        final int originalScrollFlags = this.originalScrollFlags;
        // The original scroll flags are restored only if they differ from the current ones.
        if (originalScrollFlags != scrollFlags) {
            toolbarLayoutParams.setScrollFlags(originalScrollFlags);
        }
        prevWeekButton.setOnClickListener(null);
        nextWeekButton.setOnClickListener(null);
    }

    /**
     * Uses the tallest of the two buttons and the title, plus the bar's vertical padding; for
     * example, buttons of 48 and 48, a title of 32 and padding of 8 and 8 give 64.
     */
    public final int getContentHeight() {
        final View navBar = this.navigationBar;
        return Math.max(Math.max(nextWeekButton.getHeight(), prevWeekButton.getHeight()),
                titleView.getHeight())
                + navBar.getPaddingTop() + navBar.getPaddingBottom();
    }

    /**
     * The previous listener, if any, is removed and released first, so only one stays attached.
     */
    public void addScrollListener(@NonNull AppBarLayout appBarLayout, RecyclerView recyclerView) {
        final AppBarScrollListener oldListener = this.scrollListener;
        if (oldListener != null) {
            recyclerView.removeOnScrollListener(oldListener);
            oldListener.release();
        }
        final AppBarScrollListener scrollListener =
                this.scrollListener = new AppBarScrollListener(appBarLayout);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Registers itself as the click listener of both arrow buttons; detach clears them again.
     */
    public TodayFragmentNavigationCollapseListener(
            View navigationBar,
            View toolbar,
            int originalScrollFlags,
            StateListAnimator originalStateListAnimator) {
        this.navigationBar = navigationBar;
        this.toolbar = toolbar;
        titleView = navigationBar.findViewById(R.id.nav_title);
        prevWeekButton = navigationBar.findViewById(R.id.prev_week);
        nextWeekButton = navigationBar.findViewById(R.id.next_week);
        prevWeekButton.setOnClickListener(this);
        nextWeekButton.setOnClickListener(this);
        this.originalScrollFlags = originalScrollFlags;
        this.originalStateListAnimator = originalStateListAnimator;
        final Resources res = navigationBar.getResources();
        // The expanded and collapsed sizes are in pixels and serve as the end points of the
        // interpolation in onOffsetChanged.
        expandedTitleTextSize = res.getDimension(R.dimen.my_pregnancy_title_text_size_expanded);
        collapsedTitleTextSize = res.getDimension(R.dimen.abc_text_size_title_material_toolbar);
    }

    /**
     * Each arrow is shown only when the neighbouring screen id is valid. INVISIBLE keeps the title
     * in place, and the title is cleared until setTitle supplies one.
     */
    public void bindScreenId(int screenId) {
        final int prevScreenId = MonthByMonthUtils.getPrevScreenId(screenId);
        prevWeekButton.setVisibility(MonthByMonthUtils.isValidScreenId(prevScreenId)
                ? View.VISIBLE : View.INVISIBLE);
        final int nextScreenId = MonthByMonthUtils.getNextScreenId(screenId);
        nextWeekButton.setVisibility(MonthByMonthUtils.isValidScreenId(nextScreenId)
                ? View.VISIBLE : View.INVISIBLE);
        titleView.setText(null);
    }

    /**
     * A null or empty title is replaced by the title MonthByMonthUtils gives for the screen id.
     */
    public void setTitle(int screenId, String title) {
        if (TextUtils.isEmpty(title)) {
            title = MonthByMonthUtils.getScreenTitle(titleView.getContext(), screenId);
        }
        titleView.setText(title);
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBar, int verticalOffset) {
        final int height = getContentHeight();
        // The minimum height is written only when it changes, so repeated offset callbacks cause
        // no extra updates.
        if (height != navigationBar.getMinimumHeight()) {
            navigationBar.setMinimumHeight(height);
        }
        final View toolbar = this.toolbar;
        // For example, an offset of -60 with a toolbar height of 120 gives a fraction of 0.5, and
        // clamp limits the fraction to the range 0 to 1.
        final float fraction = clamp((float) Math.abs(verticalOffset) / toolbar.getHeight());
        // With an expanded size of 28px, a collapsed size of 20px and a fraction of 0.5, the
        // result is 28 + 0.5 × (20 − 28) = 24px.
        final float textSize = lerp(fraction, expandedTitleTextSize, collapsedTitleTextSize);
        // The size is applied in pixels to match the pixel values from getDimension.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Taps are ignored while no callback is set.
        if (id == R.id.next_week) {
            if (callback != null) {
                callback.onMoveNextTop();
            }
        } else if (id == R.id.prev_week) {
            if (callback != null) {
                callback.onMovePreviousTop();
            }
        }
    }

    /**
     * Values below 0 become 0 and values above 1 become 1; values in between pass through
     * unchanged.
     */
    public static float clamp(float value) {
        if (value < 0f) {
            value = 0f;
        } else if (value > 1f) {
            value = 1f;
        }
        return value;
    }

    /**
     * Returns a when v is 0 and b when v is 1.
     */
    public static float lerp(float v, float a, float b) {
        return a + v * (b - a);
    }

    public void setCallback(WeekByWeekBuilder.Callback callback) {
        this.callback = callback;
    }
}
