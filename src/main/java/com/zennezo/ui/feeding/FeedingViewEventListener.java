/*
 * Handles events from the breastfeeding views for the panel fragment. A note shows a toast unless
 * its code is -2, and a tracker click stores its timer binder on the fragment. A click on the
 * current session updates the views. A long click on a session of another child disables the
 * buttons and shows a message snackbar.
 */
package com.zennezo.ui.feeding;

import app.breastfeeding.BreastfeedingSession;
import app.breastfeeding.CodeLabel;
import app.breastfeeding.TimerBinder;
import com.zennezo.utils.CommonUtils;
import app.feed.ui.StatusViews;

public final class FeedingViewEventListener implements FeedingCallback {
    public final BreastFeedingPanelFragment fragment;

    @Override
    public final void onNoteAdded(CodeLabel codeLabel) {
        if (codeLabel.code != -2) {
            CommonUtils.showToast(2132018589, this.fragment.requireContext());
        }
    }

    @Override
    public final void onTrackerClicked(TimerBinder timerBinder) {
        this.fragment.timerBinder = timerBinder;
    }

    public FeedingViewEventListener(BreastFeedingPanelFragment breastFeedingPanelFragment) {
        this.fragment = breastFeedingPanelFragment;
    }

    @Override
    public final void onEntryClicked(BreastfeedingSession breastfeedingSession) {
        String str = BreastFeedingPanelFragment.LOG_TAG;
        BreastFeedingPanelFragment breastFeedingPanelFragment = this.fragment;
        // Clicks on any other session are ignored.
        if (breastFeedingPanelFragment.isCurrentSession(breastfeedingSession)) {
            breastFeedingPanelFragment.updateViews(breastfeedingSession);
        }
    }

    @Override
    public final void onEntryLongClicked(BreastfeedingSession breastfeedingSession) {
        // Long clicks on sessions of the fragment's own child are ignored.
        if (breastfeedingSession.childLocalId != this.fragment.childId) {
            String str = BreastFeedingPanelFragment.LOG_TAG;
            BreastFeedingPanelFragment breastFeedingPanelFragment = this.fragment;
            breastFeedingPanelFragment.setButtonsEnabled(false);
            breastFeedingPanelFragment.setSnackbar(StatusViews.showMessage(2132017739, 0, 0, breastFeedingPanelFragment.requireView()));
        }
    }

    @Override
    public final void onRefresh() {
    }
}
