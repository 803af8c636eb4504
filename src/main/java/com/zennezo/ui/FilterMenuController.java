/*
 * Drives a selection popup built from the account profile. bindState reads the profile into an
 * options adapter (the selected child, the group types and their checked states), refreshes the
 * title and button, closes the popup, and starts or restarts loader 1 with the profile-list
 * callbacks. The frozen flag blocks both bindState and setItems. measurePopupWidth works out the
 * popup's content width on first need, and widthMeasured keeps that result until reshowPopup
 * clears it. The adapter setters notify only when a value actually changes.
 */
package com.zennezo.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.account.AccountProfile;
import app.account.AuthFlow;
import app.adapter2.OptionsListAdapter;
import app.ads2.Child;
import com.zennezo.utils.CommonUtils;
import app.community2.DelayedRefreshObserver;
import app.ui.bridge.DispatchingCallback;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class FilterMenuController {
    public static final int[] EMPTY_IDS;
    public static final int[] EMPTY_STATES;

    static {
        // Triggers AccountProfile class initialization
        int[] fallbackModes = AccountProfile.FALLBACK_MODES;
        EMPTY_IDS = new int[0];
        EMPTY_STATES = new int[0];
    }

    public final MainActivity activity;
    public final androidx.core.view.e_2 callbacks;
    public final InAppMessageLoaderCallbacks bridge;
    public final DispatchingCallback dispatchingCallback;
    public final androidx.appcompat.view.menu.n_2 dismissListener;
    public final ProfileListLoaderCallbacks loaderCallbacks;

    public OptionsListAdapter adapter;
    public androidx.appcompat.widget.ListPopupWindow popupWindow;
    public TextView titleView;
    public String defaultLabel;
    public String modeLabel;
    /**
     * Row id of the bound account, or -1 when there is none. A change makes bindState restart the
     * loader.
     */
    public long selectedId;
    /**
     * When true, bindState and setItems leave the adapter untouched.
     */
    public boolean frozen;
    /**
     * Last value passed to dismissPopup while the popup was showing; it starts as true.
     */
    public boolean visible;
    /**
     * Set once the popup width is computed; reshowPopup clears it to force a new measurement.
     */
    public boolean widthMeasured;
    public DelayedRefreshObserver contentObserver;
    public AuthFlow authFlow;
    /**
     * Set once the owner is being destroyed, so its teardown runs only once and the profile
     * observer no longer reloads.
     */
    public boolean isInPauseState;

    public FilterMenuController(
            MainActivity activity,
            androidx.core.view.e_2 callbacks,
            InAppMessageLoaderCallbacks bridge) {
        this.selectedId = -1;
        this.visible = true;
        this.loaderCallbacks = new ProfileListLoaderCallbacks(this);
        this.dispatchingCallback = new DispatchingCallback(this, 14);
        this.dismissListener = new androidx.appcompat.view.menu.n_2(this, 10);
        this.activity = activity;
        this.callbacks = callbacks;
        this.bridge = bridge;
    }

    /**
     * Maps each group type to a checked state. Type 0 gives 1 or 0 from the conceive setting. Type
     * 1 gives 0 for a healing tolerance of 0, 2 for -1, and 1 otherwise. Other types stay 0.
     * Example: types {0, 1} with the setting on and tolerance -1 give {1, 2}.
     */
    public static int[] mapSelectionStates(AccountProfile profile, int[] groupTypes) {
        int[] groupKeys = new int[groupTypes.length];

        for (int idx = 0; idx < groupTypes.length; ++idx) {
            switch (groupTypes[idx]) {
                case 0:
                    groupKeys[idx] = profile.isTryingToConceiveEnabled()
                            ? 1
                            : 0;
                    break;
                case 1:
                    int healingWeeks = profile.getHealingTolerance();
                    boolean setting = healingWeeks != 0;
                    boolean offerOptOut = healingWeeks == -1;
                    if (setting) {
                        groupKeys[idx] = offerOptOut ? 2 : 1;
                    } else {
                        groupKeys[idx] = 0;
                    }
                    break;
            }
        }

        return groupKeys;
    }

    public boolean setSelectedItem(Child option) {
        OptionsListAdapter adapter = this.adapter;
        // The check uses equals, so selecting an equal option again returns false without a
        // refresh.
        if (!Objects.equals(adapter.selectedOption, option)) {
            adapter.selectedOption = option;
            adapter.notifyDataSetChanged();
            return true;
        } else {
            return false;
        }
    }

    public boolean setItems(List<Child> list) {
        if (!this.frozen) {
            OptionsListAdapter adapter = this.adapter;
            // A null list becomes the adapter's empty list, so options is never set to null here.
            if (list == null) {
                list = OptionsListAdapter.EMPTY_ITEMS;
            }
            if (!Objects.equals(adapter.options, list)) {
                adapter.options = list;
                adapter.notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    public void reshowPopup() {
        // Cleared first so the width is measured again for the current items. Nothing is shown if
        // the popup is not already showing.
        widthMeasured = false;
        androidx.appcompat.widget.ListPopupWindow popup = popupWindow;
        if (popup != null && popup.isShowing()) {
            measurePopupWidth(activity);
            popupWindow.show();
        }
    }

    public void bindState(AccountProfile profile) {
        if (!frozen) {
            boolean isChange;
            boolean itemsChanged;
            long id;
            Child selectedItem;
            int[] mode;
            int[] modeChecked;
            // Without an account, id -1 and empty type and state arrays are used.
            if (profile.hasAccount()) {
                id = profile.getRowId();
                selectedItem = AccountProfile.loadChild(profile);
                int[] states = profile.getFallbackModes();
                mode = states;
                modeChecked = mapSelectionStates(profile, states);
            } else {
                id = -1;
                selectedItem = null;
                mode = EMPTY_IDS;
                modeChecked = EMPTY_STATES;
            }
            // Compared before selectedId is overwritten, so it records whether the account
            // switched.
            isChange = selectedId != id;
            itemsChanged = isChange;
            selectedId = id;
            // changed stays false while the adapter is being updated and becomes true once all
            // updates are made.
            adapter.changed = false;
            setSelectedItem(selectedItem);
            OptionsListAdapter adapter = this.adapter;
            if (!Arrays.equals(adapter.groupTypes, mode) || !Arrays.equals(adapter.groupKeys, modeChecked)) {
                adapter.groupTypes = mode;
                adapter.groupKeys = modeChecked;
            }
            // Items are replaced only when the account switches: with a singleton of the live
            // child, or with the empty list when there is no child or it is not live.
            if (isChange) {
                List<Child> items = null;
                if (selectedItem != null && selectedItem.isLive) {
                    items = Collections.singletonList(selectedItem);
                }
                setItems(items);
            }
            adapter.changed = true;
            reshowPopup();
            adapter.notifyDataSetChanged();
            updateTitle();
            dismissPopup(true);
            setButtonEnabled(false);
            if (!frozen) {
                loader2.LoaderManager2 manager = loader2.LoaderManager.getInstance(activity);
                // A switched account restarts loader 1 so old results are dropped. An unchanged
                // account keeps the existing loader through initLoader.
                if (itemsChanged) {
                    manager.restartLoader(1, null, loaderCallbacks);
                } else {
                    manager.initLoader(1, null, loaderCallbacks);
                }
            }
        }
    }

    public void updateTitle() {
        OptionsListAdapter adapter = this.adapter;
        Child option = adapter.selectedOption;
        String text = null;
        int type;
        // Without a live option the title falls back by checkedIndex: 0 uses defaultLabel, 1 uses
        // modeLabel, and any other value sets null text.
        if (option != null && option.isLive) {
            text = option.name;
        } else if ((type = adapter.checkedIndex) == 0) {
            text = defaultLabel;
        } else if (type == 1) {
            text = modeLabel;
        }
        titleView.setText(text);
    }

    public void setButtonEnabled(boolean isEnabled) {
        // The title stays enabled while the adapter has items, even when isEnabled is false.
        titleView.setEnabled(isEnabled
                || adapter.items.size() > 0);
        OptionsListAdapter adapter = this.adapter;
        if (adapter.enabled != isEnabled) {
            adapter.enabled = isEnabled;
            adapter.notifyDataSetChanged();
        }
    }

    public void dismissPopup(boolean visible) {
        androidx.appcompat.widget.ListPopupWindow popup = this.popupWindow;
        // visible is recorded only when a showing popup is actually dismissed.
        if (popup != null && popup.isShowing()) {
            this.visible = visible;
            this.popupWindow.dismiss();
        }
    }

    public void measurePopupWidth(Context context) {
        // The width is computed once per widthMeasured cycle and needs a popup to apply it to.
        if (!widthMeasured
                && popupWindow != null) {
            OptionsListAdapter adapter = this.adapter;
            Resources res = context.getResources();
            // Max width from resources
            int maxWidth = CommonUtils.getFractionOrDimensionPixels(res, 2131165265);
            // Starting width, grows with the widest item
            int itemWidth = CommonUtils.getFractionOrDimensionPixels(res, 2131165266);
            // Calculate the item width
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            View v = null;
            FrameLayout parent = null;
            for (int i = 0, adapterCount = adapter.items.size(); i < adapterCount; ++i) {
                int type = adapter.getItemViewType(i);

                // Only rows of view type 0 reuse the previously built view as the convert view.
                if (type != 0) {
                    // Renew the cached view
                    v = null;
                }
                // Create a parent view
                if (parent == null) {
                    parent = new FrameLayout(context);
                }
                v = adapter.getView(i, v, parent);

                v.measure(widthSpec, heightSpec);

                final int childWidth = v.getMeasuredWidth();
                // The width grows to fit the widest item but stops at maxWidth. Example: with a
                // start of 200, a max of 400 and items of 150, 260 and 420, the width goes 200,
                // 260, then 400, and the loop stops.
                if (childWidth < maxWidth) {
                    if (childWidth >  itemWidth) {
                        itemWidth = childWidth;
                    }
                } else {
                    // Maximum width reached, no need to continue iteration
                    itemWidth = maxWidth;
                    break;
                }
            }

            popupWindow.setContentWidth(itemWidth);
            widthMeasured = true;
        }
    }
}
