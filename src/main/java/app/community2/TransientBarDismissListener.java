/*
 * Clears a screen's snackbar reference when that snackbar is dismissed, so the screen does not
 * keep a dismissed bar. The type given to the constructor picks both the owner class to cast to
 * and which of its fields to check. The field is cleared only if it still refers to the dismissed
 * bar, so a newer snackbar stored in the meantime stays in place. The owner passed in must match
 * the class for its type, or the cast throws.
 */
package app.community2;

import com.zennezo.ui.fragment.discover.CommunityDiscoverFragment;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.SurveyActivity;
import com.zennezo.ui.SimpleTransientCallback;
import com.zennezo.ui.fragment.CommunityGroupDetailFragment;
import com.zennezo.ui.fragment.ReportLossFragment;
import com.zennezo.ui.fragment.CommunityDiscussionsFragment;
import com.zennezo.ui.fragment.TtcFeedFragment;
import com.zennezo.ui.fragment.PregnancySummaryFragment;
import com.zennezo.ui.fragment.discussion.CommunityMessagesLinearFragment;
import com.zennezo.ui.fragment.discussion.CommunityMessagesTreeFragment;
import com.zennezo.ui.fragment.BookmarksFragment;
import com.zennezo.ui.fragment.HealingFeedFragment;
import com.zennezo.ui.fragment.ParentingFeedFragment;
import app.registry.RegistryFeedFragment;

public final class TransientBarDismissListener extends SimpleTransientCallback {
    @Override
    public final void onBarDismissed(BaseTransientBottomBar bar, Object owner) {
        // Arrow cases do not fall through, so exactly one owner field is checked per dismissal.
        switch (this.type) {
            case 0 -> {
                CustomSnackbar b = (CustomSnackbar) bar;
                CommunityDiscoverFragment f = (CommunityDiscoverFragment) owner;
                // Identity comparison: another bar with equal content does not count as a match.
                if (f.snackbar == b) {
                    f.snackbar = null;
                }
            }
            case 1 -> {
                CustomSnackbar b = (CustomSnackbar) bar;
                SurveyActivity c = (SurveyActivity) owner;
                if (c.snackbar == b) {
                    c.snackbar = null;
                }
            }
            case 2 -> {
                CustomSnackbar b2 = (CustomSnackbar) bar;
                BookmarksFragment c2 = (BookmarksFragment) owner;
                if (c2.mPendingSnackbar == b2) {
                    c2.mPendingSnackbar = null;
                }
            }
            case 3 -> {
                CustomSnackbar b3 = (CustomSnackbar) bar;
                CommunityGroupDetailFragment c3 = (CommunityGroupDetailFragment) owner;
                if (c3.snackbar == b3) {
                    c3.snackbar = null;
                }
            }
            case 4 -> {
                CustomSnackbar b4 = (CustomSnackbar) bar;
                CommunityDiscussionsFragment c4 = (CommunityDiscussionsFragment) owner;
                if (c4.pendingSnackbar == b4) {
                    c4.pendingSnackbar = null;
                }
            }
            case 5 -> {
                CustomSnackbar b5 = (CustomSnackbar) bar;
                HealingFeedFragment c5 = (HealingFeedFragment) owner;
                if (c5.snackbar == b5) {
                    c5.snackbar = null;
                }
            }
            case 6 -> {
                CustomSnackbar b6 = (CustomSnackbar) bar;
                PregnancySummaryFragment c6 = (PregnancySummaryFragment) owner;
                if (c6.snackbar == b6) {
                    c6.snackbar = null;
                }
            }
            // Types 6 and 7 both use PregnancySummaryFragment but check different references; type
            // 7 goes through its getter and setter.
            case 7 -> {
                CustomSnackbar b7 = (CustomSnackbar) bar;
                PregnancySummaryFragment c7 = (PregnancySummaryFragment) owner;
                if (c7.getLoadingSnackbar() == b7) {
                    c7.setLoadingSnackbar(null);
                }
            }
            case 8 -> {
                CustomSnackbar b8 = (CustomSnackbar) bar;
                ReportLossFragment c8 = (ReportLossFragment) owner;
                // For this owner the bar is kept in the field named fragmentCallbacks, and that
                // field is the one compared and cleared.
                if (c8.fragmentCallbacks == b8) {
                    c8.fragmentCallbacks = null;
                }
            }
            case 9 -> {
                CustomSnackbar b9 = (CustomSnackbar) bar;
                ParentingFeedFragment c9 = (ParentingFeedFragment) owner;
                if (c9.snackbar == b9) {
                    c9.snackbar = null;
                }
            }
            // Types 9 and 10 share ParentingFeedFragment and differ only in the field they check.
            case 10 -> {
                CustomSnackbar b10 = (CustomSnackbar) bar;
                ParentingFeedFragment c10 = (ParentingFeedFragment) owner;
                if (c10.pendingSnackbar == b10) {
                    c10.pendingSnackbar = null;
                }
            }
            case 11 -> {
                CustomSnackbar b11 = (CustomSnackbar) bar;
                TtcFeedFragment c11 = (TtcFeedFragment) owner;
                if (c11.bottomBar == b11) {
                    c11.bottomBar = null;
                }
            }
            case 12 -> {
                CustomSnackbar b12 = (CustomSnackbar) bar;
                CommunityMessagesLinearFragment c12 = (CommunityMessagesLinearFragment) owner;
                if (c12.snackbar == b12) {
                    c12.snackbar = null;
                }
            }
            case 13 -> {
                CustomSnackbar b13 = (CustomSnackbar) bar;
                CommunityMessagesTreeFragment c13 = (CommunityMessagesTreeFragment) owner;
                if (c13.visibleSnackbar == b13) {
                    c13.visibleSnackbar = null;
                }
            }
            // Every type outside 0 to 13, negative values included, is treated as a
            // RegistryFeedFragment.
            default -> {
                CustomSnackbar b14 = (CustomSnackbar) bar;
                RegistryFeedFragment c14 = (RegistryFeedFragment) owner;
                if (c14.getSnackbar() == b14) {
                    c14.setSnackbar(null);
                }
            }
        }
    }

    /**
     * Fixed at construction and read on every dismissal to choose the case.
     */
    public final int type;

    public TransientBarDismissListener(Object owner, int type) {
        super(owner);
        this.type = type;
    }
}
