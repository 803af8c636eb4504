/*
 * Click handler that an article fragment attaches to its views, with behaviour chosen by the
 * action code fixed at construction. Action 0 may log a link-click event, then opens the skin-tone
 * dialog once an account, a child or body mode, and targeting data are all present. When one of
 * these is missing it falls back to a snackbar, a toast or a request call. Any other action only
 * clears the fragment's tooltip container. Every value it reads or changes belongs to the fragment
 * it holds.
 */
package com.zennezo.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.account.AccountProfile;
import app.dialog2.SkinToneDialogFragment;
import app.tracking4.TrackingManager;

import com.zennezo.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public final class ActionClickListener2 implements View.OnClickListener {

    /**
     * Selects the branch in onClick: 0 runs the skin-tone flow, and any other value only clears
     * tooltips.
     */
    public final int action;
    public final NativeArticleFragment2 fragment;

    public ActionClickListener2(NativeArticleFragment2 fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        final NativeArticleFragment2 fragment = this.fragment;
        switch (action) {
            case 0: {
                int mode = fragment.mode;
                // The event is sent only when isMissingOrInactive returns true for the article.
                // The target is your_body in body mode and your_baby otherwise.
                if (TrackingManager.isMissingOrInactive(fragment.article)) {
                    TrackingManager tracker = fragment.getTracker();
                    String target = fragment.isYourBodyMode() ? "your_body" : "your_baby";
                    HashMap linkClickEventData = TrackingManager.buildSimpleLinkClickParams(
                            fragment.getLabel(),
                            "skin_tone_icon",
                            "n/a", "native",
                            target);
                    Map sourceContext = TrackingManager.buildSourceContextParams(fragment.getAction2());
                    // The subtype is added after the map is built, so it travels in the same
                    // payload that is sent below.
                    linkClickEventData.put("Link_click_subtype", "link_click_simple");
                    tracker.sendSnowplowEvent("snowplow_link_click", linkClickEventData, sourceContext);
                }
                AccountProfile profile = fragment.getCurrentRequest();
                // Without an account nothing opens, and executeRequest(1, 0, null) is called
                // instead.
                if (profile.hasAccount()) {
                    boolean isBodyMode = mode == 3;
                    // Mode 3 counts as body mode. Outside it, a child id other than -1 is
                    // required, otherwise a toast is shown.
                    if (isBodyMode || profile.getChildLocalId() != -1L) {
                        final FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                        // Looking up the tag first prevents a second dialog when one with the same
                        // tag is already attached. The same tag is passed to show below.
                        DialogFragment dialog = (DialogFragment) childFragmentManager.findFragmentByTag("V7.W");
                        if (fragment.adTargeting != null) {
                            // Tooltips are cleared only when a helper exists and the container is
                            // on screen, and this happens before the dialog opens.
                            if (fragment.tooltipHelper != null && fragment.tooltipContainer.isShown())
                                fragment.tooltipContainer.removeAllViews();
                            if (dialog == null) {
                                // Capacity 2 matches the two arguments put below: the body-mode
                                // flag and the targeting parcelable.
                                Bundle args = new Bundle(2);
                                args.putBoolean(SkinToneDialogFragment.IS_BODY_MODE_KEY, isBodyMode);
                                args.putParcelable(SkinToneDialogFragment.SKIN_TONE_KEY, fragment.adTargeting);
                                SkinToneDialogFragment skinToneDialog = new SkinToneDialogFragment();
                                skinToneDialog.setArguments(args);
                                skinToneDialog.show(childFragmentManager, "V7.W");
                            }
                        } else {
                            // Without targeting data, a snackbar replaces the dialog.
                            fragment.showSnackbar(fragment.getString(2132017762), true);
                        }
                    } else {
                        CommonUtils.showToast(2132018589, fragment.requireContext());
                    }
                } else {
                    fragment.executeRequest(1, 0, null);
                }
                break;
            }
            default: {
                // Assumes tooltipContainer is non-null for every non-zero action, since it is used
                // here without a check.
                fragment.tooltipContainer.removeAllViews();
                break;
            }
        }
    }
}
