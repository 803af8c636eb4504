package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.os.Bundle;

import androidx.core.os.BundleCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;

import app.adapter2.LabelKey;
import app.adapter2.MapSettingItem;
import app.ads2.EmailSubscriptionStatus;
import app.loaders.AccountDataLoader;

/**
 * EmailPreferencesFragment's loader 173 (its d_2 kind 24): the user's e-mail list subscriptions, read by
 * the user's uid (AccountDataLoader kind 2: UserSubscriptionsCommand). They go into the fragment's
 * stateTracker, which the e-mail list rows (MapSettingItem, loader 172's group) read their switch from.
 * A failure flags the loader for the retry item.
 */
public final class EmailSubscriptionsCallbacks {

    private EmailSubscriptionsCallbacks() {
    }

    @SuppressWarnings("unchecked")
    public static Loader<Object> createLoader(EmailPreferencesFragment fragment, Bundle args) {
        EmailPreferencesFragment.setCheckState(fragment, 173, false);
        Account account = BundleCompat.getParcelable(args, EmailPreferencesFragment.ACCOUNT_ARG, Account.class);
        return (Loader) new AccountDataLoader(2, account, fragment.requireContext(),
                args.getString(EmailPreferencesFragment.USER_UID_ARG));
    }

    public static void onLoaded(EmailPreferencesFragment fragment, Loader<Object> loader, Outcome result) {
        if (result != null && result.getException() == null && result.getValue() != null) {
            EmailSubscriptionStatus status = (EmailSubscriptionStatus) result.getValue();
            fragment.stateTracker.statuses.clear();
            fragment.stateTracker.statuses.putAll(status.statuses);
            attach(fragment);
        } else {
            EmailPreferencesFragment.setCheckState(fragment, 173, true);
            if (fragment.getHost() != null) {
                NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), loader.getId());
            }
        }
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    /** Gives the e-mail list rows the fragment's subscription states and shows them. */
    public static void attach(EmailPreferencesFragment fragment) {
        for (int i = 0, n = fragment.itemsByKey.size(); i < n; i++) {
            LabelKey group = (LabelKey) fragment.itemsByKey.valueAt(i);
            for (Object item : group.extras) {
                if (item instanceof MapSettingItem) {
                    ((MapSettingItem) item).map = fragment.stateTracker;
                }
            }
        }
        if (fragment.adapter != null) {
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
