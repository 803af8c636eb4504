/*
 * Adds a week-navigation bar to an AppBarLayout and shrinks its title and subtitle text as the app
 * bar collapses. attach() swaps in another elevation state-list animator, inflates and adds the
 * bar, adds SCROLL to the toolbar's scroll flags and registers the listener; detach() undoes these
 * steps using the saved animator and flags. On each offset change, a collapse fraction t drives a
 * linear interpolation of both text sizes. bind() works out the current week from a due date, or
 * uses the target week when there is none, then updates the arrows, title and subtitle. The
 * subtitle fades in or out through a ViewPropertyAnimator whose listener applies the final
 * visibility and alpha.
 */
package com.zennezo.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.zennezo.utils.PregnancyController;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.WeekByWeekUtils;
import com.qualalia.view.R;

import java.lang.ref.WeakReference;

public class MyPregnancyNavigationCollapseListener
implements AppBarLayout.OnOffsetChangedListener {
    @NonNull
    public final View navigationBar;

    @NonNull
    public final View toolbar;

    /**
     * Set by bindRecyclerView; both bindRecyclerView and detach remove it from the list and
     * release it before it is replaced or dropped.
     */
    @Nullable
    public AppBarScrollListener scrollListener;

    /**
     * Toolbar scroll flags as they were before attach added SCROLL; detach writes them back only
     * if they differ.
     */
    public final int originalScrollFlags;

    public final float expandedTitleSize;

    public final float collapsedTitleSize;

    public final float expandedSubtitleSize;

    /**
     * Target size for the subtitle when fully collapsed; taking the minimum means the subtitle
     * only shrinks or stays the same size, never grows, and ends no larger than the collapsed
     * title.
     */
    public final float minTextSize;

    @NonNull
    public final View textContainer;

    /**
     * May be null; detach puts exactly this value back, even when it is null.
     */
    @Nullable
    public final StateListAnimator originalStateListAnimator;

    @NonNull
    public final TextView weekNumText;

    @NonNull
    public final TextView weekOffsetText;

    @NonNull
    public final ImageView prevWeekButton;

    @NonNull
    public final ImageView nextWeekButton;

    /**
     * False until setSubtitleEnabled(true); while false, updateSubtitle fades the subtitle out
     * instead of filling it in.
     */
    public boolean subtitleEnabled;

    public MyPregnancyNavigationCollapseListener(
            @NonNull View navigationBar,
            @NonNull View toolbar,
            int originalScrollFlags,
            @Nullable StateListAnimator originalStateListAnimator
    ) {
        this.navigationBar = navigationBar;
        this.toolbar = toolbar;
        // These lookups rely on the inflated bar layout containing all five ids, since the fields
        // are declared non-null.
        this.textContainer = navigationBar.findViewById(R.id.text_container);
        this.weekNumText = navigationBar.findViewById(R.id.week_num);
        this.weekOffsetText = navigationBar.findViewById(R.id.week_offset);
        this.prevWeekButton = navigationBar.findViewById(R.id.prev_week);
        this.nextWeekButton = navigationBar.findViewById(R.id.next_week);
        this.originalScrollFlags = originalScrollFlags;
        this.originalStateListAnimator = originalStateListAnimator;
        Resources r = navigationBar.getResources();
        this.expandedTitleSize = r.getDimension(R.dimen.my_pregnancy_title_text_size_expanded);
        this.collapsedTitleSize = r.getDimension(R.dimen.abc_text_size_title_material_toolbar);
        this.expandedSubtitleSize = r.getDimension(R.dimen.my_pregnancy_subtitle_text_size_expanded);
        this.minTextSize = Math.min(collapsedTitleSize, expandedSubtitleSize);
    }

    public static MyPregnancyNavigationCollapseListener attach(
            @NonNull AppBarLayout appBarLayout,
            @NonNull LayoutInflater inflater
    ) {
        // Saved before being replaced so that detach can restore the app bar's own elevation
        // animation.
        StateListAnimator originalStateListAnimator = appBarLayout.getStateListAnimator();
        appBarLayout.setStateListAnimator(
                AnimatorInflater.loadStateListAnimator(appBarLayout.getContext(), R.animator.appbar_elevated2)
        );

        // Inflated with attachToRoot false so the view gets AppBarLayout layout params, then added
        // explicitly on the next line.
        View navigationBar =
                inflater.inflate(R.layout.action_bar_my_pregnancy_navigation_bar,
                        appBarLayout,
                        false
                );
        appBarLayout.addView(navigationBar);

        View toolbar = appBarLayout.findViewById(R.id.toolbar);

        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // The old flags go to the constructor for detach; ORing in SCROLL keeps any other flags
        // the toolbar already had.
        int prevScrollFlags = layoutParams.getScrollFlags();
        layoutParams.setScrollFlags(prevScrollFlags | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);

        MyPregnancyNavigationCollapseListener collapseListener =
                new MyPregnancyNavigationCollapseListener(navigationBar,
                        toolbar,
                        prevScrollFlags,
                        originalStateListAnimator
                );
        appBarLayout.addOnOffsetChangedListener(collapseListener);
        return collapseListener;
    }

    public static float lerp(float t, float startValue, float endValue) {
        // Linear interpolation: t = 0.5 from 20 to 14 gives 20 + 0.5 * (14 - 20) = 17; t is
        // expected to be in 0..1.
        return startValue + t * (endValue - startValue);
    }
    
    public static float clamp(float min, float max, float value) {
        // Argument order is (min, max, value); for example clamp(0, 1, 1.3) returns 1.
        return value < min ? min : (value > max ? max : value);
    }
    
    /**
     * Apply lerp on text size.
     */
    public final void updateTextSize(float t, TextView view, float fromValue, float toValue) {
        // Pixel units are used because the sizes come from Resources.getDimension, which returns
        // pixels.
        view.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                lerp(t, fromValue, toValue)
        );
    }
    
    /**
     * Apply animation on offset changing.
     */
    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Keeps the bar's minimum height at the tallest of the two arrows and the text block plus
        // vertical padding, so it stays fully visible when collapsed; the setter is called only
        // when the value changes.
        int minHeight = getHeaderMinHeight();
        if (minHeight != navigationBar.getMinimumHeight()) {
            navigationBar.setMinimumHeight(minHeight);
        }
        // verticalOffset is zero or negative as the bar collapses; with a 168 px toolbar and an
        // offset of -84, t = 84 / 168 = 0.5, and offsets beyond the toolbar height clamp to 1.
        final float t = clamp(0f, 1f, (float)Math.abs(verticalOffset)/(float)toolbar.getHeight());

        updateTextSize(t, weekNumText, expandedTitleSize, collapsedTitleSize);
        updateTextSize(t, weekOffsetText, expandedSubtitleSize, minTextSize);
    }

    public final int getHeaderMinHeight() {
        return Math.max(
                Math.max(nextWeekButton.getHeight(), prevWeekButton.getHeight()),
                textContainer.getHeight()
            ) + navigationBar.getPaddingTop() + navigationBar.getPaddingBottom();
    }

    /**
     * Cancelling first makes a running fade's listener apply its own end state before a new fade
     * starts. When animated, nothing starts if the view already has the target visibility.
     * Otherwise the view is made VISIBLE at the start alpha so the fade can be seen, and the
     * listener applies the real target, such as GONE, when the fade ends.
     */
    public final void animateSubtitleVisibility(
            int targetVisibility,
            boolean animated
    ) {
        final View view = weekOffsetText;
        ViewPropertyAnimator animator = view.animate();
        animator.cancel();
        float alphaFrom = 1.f;
        float alphaTo = 0.f;
        // Only VISIBLE fades from 0 to 1; GONE or INVISIBLE fades from 1 to 0.
        if (targetVisibility == View.VISIBLE) {
            alphaFrom = 0.f;
            alphaTo = 1.f;
        }
        if (animated) {
            if (view.getVisibility() != targetVisibility) {
                view.setVisibility(View.VISIBLE);
                view.setAlpha(alphaFrom);
                animator
                    .alpha(alphaTo)
                    .setDuration(view.getResources().getInteger(R.integer.animation_duration_short))
                    .setListener(new VisibilityAnimatorListener(view, targetVisibility, alphaTo))
                    .start();
            }
        } else {
            view.setVisibility(targetVisibility);
            view.setAlpha(alphaTo);
        }
    }

    /**
     * Holds the view weakly so a pending animation does not keep it alive. It applies the target
     * visibility and alpha both on end and on cancel, so an interrupted fade still leaves the view
     * in its final state.
     */
    public static final class VisibilityAnimatorListener extends AnimatorListenerAdapter {
        public final WeakReference<View> viewRef;
        public final int targetVisibility;
        public final float targetAlpha;

        public VisibilityAnimatorListener(View view, int targetVisibility, float targetAlpha) {
            this.viewRef = new WeakReference<>(view);
            this.targetVisibility = targetVisibility;
            this.targetAlpha = targetAlpha;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            View view = viewRef.get();
            if (view != null) {
                view.setVisibility(targetVisibility);
                view.setAlpha(targetAlpha);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            onAnimationEnd(animation);
        }
    }
    /**
     * Reverses attach: restores the original elevation animator, drops the scroll listener,
     * removes the bar and this offset listener, and resets the toolbar scroll flags.
     */
    public void detach(@NonNull AppBarLayout appBarLayout, @NonNull RecyclerView stickyListView) {
        StateListAnimator animator = appBarLayout.getStateListAnimator();
        if (animator != originalStateListAnimator) {
            appBarLayout.setStateListAnimator(originalStateListAnimator);
        }
        if (scrollListener != null) {
            stickyListView.removeOnScrollListener(scrollListener);
            scrollListener.release();
        }

        appBarLayout.removeView(navigationBar);
        appBarLayout.removeOnOffsetChangedListener(this);
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        int scrollFlags = layoutParams.getScrollFlags();
        if (originalScrollFlags != scrollFlags) {
            layoutParams.setScrollFlags(originalScrollFlags);
        }
    }

    public void bindRecyclerView(@NonNull AppBarLayout appBarLayout, @NonNull RecyclerView stickyListView) {
        if (scrollListener != null) {
            stickyListView.removeOnScrollListener(scrollListener);
            scrollListener.release();
        }
        // Registers a new listener and keeps it in scrollListener so a later rebind or detach can
        // remove it.
        stickyListView.addOnScrollListener(scrollListener = new AppBarScrollListener(appBarLayout));
    }

    /**
     * For target 12 and current 10 the "ahead" plural is formatted with 2 and the ahead colour;
     * for target 8 and current 10 the "ago" plural is formatted with 2 and the ago colour. When
     * the weeks are equal, the old text is left as it is and the subtitle is hidden. The change is
     * animated only when there is text, so a subtitle that was never filled switches at once.
     */
    public final void updateSubtitle(int currentWeek, int targetWeek) {
        if (subtitleEnabled) {
            final Resources r = weekOffsetText.getResources();
            final Context context = weekOffsetText.getContext();
            int visibility;
            if (targetWeek > currentWeek) {
                int value = targetWeek - currentWeek;
                weekOffsetText.setText(
                        r.getQuantityString(
                                R.plurals.my_pregnancy_subtitle_ahead_fmt,
                                value,
                                value
                        )
                );
                weekOffsetText.setTextColor(
                        UIUtils.getColor(context, R.color.my_pregnancy_subtitle_ahead)
                );
            } else if (targetWeek < currentWeek) {
                int value = currentWeek - targetWeek;
                weekOffsetText.setText(
                        r.getQuantityString(
                                R.plurals.my_pregnancy_subtitle_ago_fmt,
                                value,
                                value
                        )
                );
                weekOffsetText.setTextColor(
                        UIUtils.getColor(context, R.color.my_pregnancy_subtitle_ago)
                );
            }
            //show subtitle message if it has
            visibility = targetWeek != currentWeek ? View.VISIBLE : View.GONE;
            animateSubtitleVisibility(
                    visibility,
                    !TextUtils.isEmpty(weekOffsetText.getText())
            );
        } else {
            // With the subtitle disabled it always fades out; if it is already GONE this does
            // nothing.
            animateSubtitleVisibility(View.GONE, true);
        }
    }

    public final void updateWeekTitle(int currentWeek, int currentDay, int targetWeek) {
        // The day within the week is passed only when the target is the current week; any other
        // week gets -1.
        String title = WeekByWeekUtils.getPregnancyWeekTitle(weekNumText.getResources(),
                targetWeek,
                targetWeek == currentWeek ? currentDay : -1
        );
        weekNumText.setText(title);
    }

    public void bind(long dueDateMillis, int targetPregnancyWeek) {
        // Weeks 1 and 42 are the ends of the range, so the arrow that would leave it is hidden;
        // INVISIBLE keeps its space so the layout does not shift.
        prevWeekButton.setVisibility(targetPregnancyWeek == 1
                        ? View.INVISIBLE
                        : View.VISIBLE
        );
        nextWeekButton.setVisibility(targetPregnancyWeek == 42
                        ? View.INVISIBLE
                        : View.VISIBLE
        );
        int currentWeek;
        int dayOfPregnancy;
        // Long.MIN_VALUE means there is no due date: the target week counts as current, so the
        // subtitle hides and the title gets day -1.
        if (dueDateMillis == Long.MIN_VALUE) {
            currentWeek = targetPregnancyWeek;
            dayOfPregnancy = -1;
        } else {
            PregnancyController controller = new PregnancyController(dueDateMillis);
            currentWeek = controller.getPregnancyWeek();
            dayOfPregnancy = controller.getPregnancyDayOfWeek();
        }
        updateWeekTitle(currentWeek, dayOfPregnancy, targetPregnancyWeek);
        updateSubtitle(currentWeek, targetPregnancyWeek);
    }

    public void setSubtitleEnabled(boolean subtitleEnabled) {
        this.subtitleEnabled = subtitleEnabled;
    }

    /**
     * Both arrows share one listener, which has to tell them apart by the clicked view.
     */
    public void setWeekClickListener(@Nullable View.OnClickListener listener) {
        prevWeekButton.setOnClickListener(listener);
        nextWeekButton.setOnClickListener(listener);
    }
}
