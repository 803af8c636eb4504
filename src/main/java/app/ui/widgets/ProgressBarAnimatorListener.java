/*
 * Applies a week held back on a TrimesterProgressBar once its animation ends or is cancelled; -1
 * in weekOverride means nothing is pending.
 */
package app.ui.widgets;

import android.animation.Animator;

import com.zennezo.ui.view.TrimesterProgressBar;

public final class ProgressBarAnimatorListener implements Animator.AnimatorListener {

    public final TrimesterProgressBar progressBar;
    public ProgressBarAnimatorListener(TrimesterProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        int week = progressBar.weekOverride;
        if (week != -1) {
            // Reset before setWeekInternal so the week is applied once, even though
            // Animator.cancel reports both a cancel and an end.
            progressBar.weekOverride = -1;
            progressBar.setWeekInternal(week);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        int week = progressBar.weekOverride;
        if (week != -1) {
            progressBar.weekOverride = -1;
            progressBar.setWeekInternal(week);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
