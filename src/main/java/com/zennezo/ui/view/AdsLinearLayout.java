/*
 * Vertical layout that places up to three ad views among its content children, with placement
 * decided by an AdSlotCallbacks. adViews and adSlotPositions are parallel arrays indexed by slot.
 * Each onLayout resolves at most one unresolved slot by asking the callback for a child index,
 * then creates, binds and inserts the ad there, and posts layoutRunnable when children changed. Ad
 * children are tagged so content can be told apart, and adCount tracks how many are present. Saved
 * state records each slot's index and the content count so ads can be rebuilt after a restore.
 */
package com.zennezo.ui.view;

import app.dispatch.TaskDispatcher;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.zennezo.R;

import app.ui.widgets.AdSlotCallbacks;
import app.ui.widgets.ListSavedState;

import java.util.Arrays;

public class AdsLinearLayout extends MaxWidthLinearLayout {
    public static final int DEFAULT_STATE = 0;

    /**
     * Slot i's ad view, or null when that slot has none; addAdView and removeAdViewAt keep it in
     * step with adCount.
     */
    public final View[] adViews = new View[3];
    // -2 marks a slot whose position is not resolved yet
    public final int[] adSlotPositions = new int[3];

    /**
     * Posted from onLayout after ads were added or removed, so follow-up work runs after the
     * current layout pass instead of inside it.
     */
    public final TaskDispatcher layoutRunnable;

    public AdSlotCallbacks adsCallback;
    /**
     * Number of ad children currently added; getNonAdsChildCount subtracts it from the child
     * count.
     */
    public int adCount;

    public AdsLinearLayout(Context context, AttributeSet attr) {
        super(context, attr, 0);
        // Every slot starts unresolved, so the first layout with a callback looks up slot 0.
        Arrays.fill(adSlotPositions, -2);
        layoutRunnable = new TaskDispatcher(this, 23);
        setOrientation(VERTICAL);
        // With no layout transition, ads inserted or removed during layout appear without animated
        // changes.
        setLayoutTransition(null);
    }

    /**
     * Children without the tag count as content; only views added through addAdView carry FALSE.
     */
    public static boolean isNonAdView(View child) {
        Object tag = child.getTag(R.id.is_user_content);
        return tag == null || ((Boolean) tag);
    }

    /**
     * Marks whether an ad may be placed right below this child (its content block's allowAdsBelow).
     */
    public static void setAllowAdsBelow(View child, boolean allow) {
        child.setTag(R.id.allow_ads_below, allow);
    }

    /**
     * A child that was never marked allows no ad below it.
     */
    public static boolean isAllowAdsBelow(View child) {
        return Boolean.TRUE.equals(child.getTag(R.id.allow_ads_below));
    }

    private int getNonAdsChildCount() {
        return getChildCount() - adCount;
    }

    /**
     * Binds the view to the slot, tags it as an ad and inserts it at the given child index,
     * clamped to the end: index 12 with 8 children adds it last. A view with a zero measured side
     * is first measured at exactly this layout's width, so it has a size when laid out.
     */
    public final void addAdView(View v, int slot, int index) {
        adsCallback.bindSlot(this, v, slot);
        v.setTag(R.id.is_user_content, Boolean.FALSE);
        if (v.getMeasuredWidth() == 0 || v.getMeasuredHeight() == 0) {
            int width = getMeasuredWidth();
            v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), getMeasuredHeightAndState());
        }
        int count = getChildCount();
        if (index > count) {
            index = count;
        }
        addViewInLayout(v, index, v.getLayoutParams(), false);
        adViews[slot] = v;
        adCount++;
    }

    /**
     * Returns false and leaves the callback untouched when the slot holds no view, so callers may
     * pass adViews[slot] even when it is null. The slot's stored position is kept.
     */
    public final boolean removeAdViewAt(int slot, View adView) {
        if (adView != null) {
            adsCallback.releaseSlot(slot);
            removeViewInLayout(adView);
            adViews[slot] = null;
            adCount--;
            return true;
        }
        return false;
    }

    /**
     * Only views held in a slot are removed, and only while a callback is set. removeViewInLayout
     * does not request a layout itself, hence the requestLayout. The slot keeps its resolved
     * position, so the next layout does not recreate the removed ad.
     */
    public final boolean removeAdView(View child) {
        if (adsCallback != null) {
            int i = -1;
            View[] array = adViews;
            for (int j = 0, s = array.length; j < s; j++) {
                if (array[j] == child) {
                    i = j;
                    break;
                }
            }
            if (i != -1) {
                removeAdViewAt(i, child);
                requestLayout();
                return true;
            }
        }
        return false;
    }

    @Nullable
    public AdSlotCallbacks getAdsCallback() {
        return adsCallback;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adsCallback != null) {
            adsCallback.attach(this);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adsCallback != null) {
            adsCallback.detach(this);
        }
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getOrientation() == VERTICAL) {
            boolean doLayout = false;
            // Nothing is resolved without a callback or while the layout has zero height.
            if (adsCallback != null && b - t > 0) {
                // Look for next positions
                int lastAppPatternIndexAndPosition = -1;
                for (int slot = 0; slot < adSlotPositions.length; slot++) {
                    int nextIndexAndPos = adSlotPositions[slot];
                    // Resolved slots are skipped; the first unresolved one is looked up, and the
                    // loop then stops, so the remaining slots wait for later layout passes.
                    if (nextIndexAndPos == -2) {
                        // Lookup next position
                        nextIndexAndPos = adsCallback.findPosition(this, slot, lastAppPatternIndexAndPosition);
                        // An answer of -2 leaves the slot unresolved, so it is tried again on a
                        // later layout.
                        if (nextIndexAndPos == -2) {
                            break;
                        }
                        adSlotPositions[slot] = nextIndexAndPos;
                        View oldAdView = adViews[slot];
                        // Any other negative answer is stored as resolved but means no ad for the
                        // slot, so an ad already there is removed.
                        View newAdView = nextIndexAndPos > -1 && adsCallback != null ? adsCallback.createView(this) : null;
                        if (newAdView != null) {
                            if (oldAdView != newAdView) {
                                removeAdViewAt(slot, oldAdView);
                            }
                            addAdView(newAdView, slot, nextIndexAndPos);
                            doLayout = true;
                        } else {
                            doLayout = removeAdViewAt(slot, oldAdView);
                        }
                        break;
                    }
                    lastAppPatternIndexAndPosition = nextIndexAndPos;
                }
            }
            if (doLayout) {
                post(layoutRunnable);
            }
        }
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // The state must be a ListSavedState, as produced by onSaveInstanceState.
        ListSavedState ss = (ListSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        if (getOrientation() == VERTICAL && ss.selections != null) {
            for (int selection : ss.selections) {
                if (selection == -2) {
                    // Slot positions are not resolved yet - nothing to restore
                    return;
                }
            }
            // Restores only when the current child count equals the saved content count. This
            // holds while no ads are attached: state saved with 10 content children applies only
            // if the view now has exactly 10 children.
            if (ss.selection == getChildCount()) {
                System.arraycopy(ss.selections, 0, adSlotPositions, 0, ss.selections.length);
                // Each slot with a non-negative index gets a fresh view from the callback at that
                // index. A slot where no view is created loses any ad it held: this happens with a
                // negative index, with no callback, or when createView returns null.
                for (int i = 0; i < adSlotPositions.length; i++) {
                    int index = adSlotPositions[i];
                    View oldAdView = adViews[i];
                    View newAdView = index > -1 && adsCallback != null ? adsCallback.createView(this) : null;
                    if (newAdView != null) {
                        if (oldAdView != newAdView) {
                            removeAdViewAt(i, oldAdView);
                        }
                        addAdView(newAdView, i, index);
                    } else if (oldAdView != null) {
                        removeAdViewAt(i, oldAdView);
                    }
                }
            }
        }
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        ListSavedState ss = new ListSavedState(superState);
        // Content count that onRestoreInstanceState compares against the child count.
        ss.selection = getNonAdsChildCount();
        ss.selections = new int[adSlotPositions.length];
        for (int i = 0; i < adViews.length; i++) {
            View adView = adViews[i];
            // An ad's current child index is saved, since that is where restore reinserts it. A
            // slot without a view saves its stored position, which may be -2 or another negative
            // value.
            ss.selections[i] = adView != null ? indexOfChild(adView) : adSlotPositions[i];
        }
        return ss;
    }

    /**
     * Switching callbacks removes every ad through the old callback before detaching it. Slot
     * positions are then marked unresolved so the new callback resolves them again.
     */
    public void setAdsCallback(@Nullable AdSlotCallbacks adsCallback) {
        if (this.adsCallback != adsCallback) {
            if (this.adsCallback != null) {
                for (int i = 0; i < adViews.length; ++i) {
                    View adView = adViews[i];
                    if (adView != null) {
                        removeAdViewAt(i, adView);
                    }
                }
                this.adsCallback.detach(this);
                Arrays.fill(adSlotPositions, -2);
            }
            this.adsCallback = adsCallback;
            if (adsCallback != null) {
                adsCallback.attach(this);
            }
            // The new layout lets onLayout resolve slots through the new callback. With no
            // previous callback the stored positions were not reset.
            requestLayout();
        }
    }
}
