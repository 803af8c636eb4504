package com.zennezo.ui.fragment;

import app.adapter2.ModuleAdapter;
import app.adapter2.PregnancyModeAdapter;
import common.BaseTask;

/**
 * Re-reads the promo flag for the current user. Type 0 expects a PregnancySummaryFragment owner;
 * any other type expects a ParentingFeedFragment. A mismatched owner throws ClassCastException.
 */
public final class ConsentStateUpdater extends BaseTask {

    public final int type;
    public final BaseCallbackFragment owner;

    public ConsentStateUpdater(BaseCallbackFragment owner, int type) {
        super(0);
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void runUpdate() {
        switch (type) {
            case 0: {
                PregnancySummaryFragment fragment = (PregnancySummaryFragment) owner;
                // Needs a current account, because userId is read without a null check.
                boolean promoEnabled = fragment.promoPolicy.isEnabled(fragment.accounts.getCurrent().userId);
                fragment.promoEnabled = promoEnabled;
                PregnancyModeAdapter adapter = fragment.adapter;
                // The list is rebuilt only when the flag actually changed. With no adapter, only
                // the fragment field is updated.
                if (adapter != null &&
                        adapter.promoFlag != promoEnabled) {
                    adapter.promoFlag = promoEnabled;
                    adapter.rebuildItems();
                }
                return;
            }
            default: {
                ParentingFeedFragment fragment = (ParentingFeedFragment) owner;
                boolean promoEnabled = fragment.promoPolicy.isEnabled(fragment.accounts.getCurrent().userId);
                fragment.promoEnabled = promoEnabled;
                ModuleAdapter adapter = fragment.adapter;
                // Same rule as above: rebuild only on change, and with no adapter only the field
                // is set.
                if (adapter != null &&
                        adapter.promoEnabled != promoEnabled) {
                    adapter.promoEnabled = promoEnabled;
                    adapter.rebuildItems();
                }
                return;
            }
        }
    }
}
