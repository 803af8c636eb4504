/*
 * Reacts to a toggled switch by writing the matching account flag only when it differs from the
 * stored value, then broadcasting an account change through AccountHelper. Type 0 updates
 * lp_enabled, and only when RemoteConfigReader.isSetting47Enabled holds and an account exists.
 * Other types update btd_enabled, clear btdad when switching on and send a link-click tracking
 * event.
 */
package com.zennezo.ui.fragment;

import android.net.Uri;
import android.widget.CompoundButton;

import com.zennezo.abtest.RemoteConfigReader;

import app.account.AccountHelper;
import app.account.AccountProfile;
import app.consent.util.IntentActions;
import solver.StringBuilders;
import app.tracking4.TrackingManager;

import java.util.Locale;

public final class ToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final ToggleSettingsFragment owner;
    public final int type;

    public ToggleListener(ToggleSettingsFragment owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean newValue) {
        final ToggleSettingsFragment tf = owner;
        switch (type) {
            case 0: {
                AccountProfile account = tf.getAccountProfile();
                boolean enabled = RemoteConfigReader.isSetting47Enabled(tf.requireContext());
                if (enabled && account.hasAccount()) {
                    // check if the settings have been changed
                    boolean lpEnabled = account.getBoolean(
                            account.account, "lp_enabled", true);
                    // An unset flag reads as true, so a first switch-off writes and broadcasts
                    // while a first switch-on does neither.
                    if (lpEnabled != newValue) {
                        // Stored as the string true or false.
                        account.setUserValue("lp_enabled", String.valueOf(newValue));
                        AccountHelper.getInstance(tf.requireContext())
                                .sendAccountChanged(3, null);
                    }
                }
                break;
            }
            default: {
                AccountProfile account = tf.getAccountProfile();
                if (account.hasAccount()) {
                    // check if the settings have been changed
                    boolean btdEnabled = account.getBoolean(
                            account.account, "btd_enabled", true);
                    // Same comparison as type 0: an unset btd_enabled counts as true.
                    if (btdEnabled != newValue) {
                        account.setUserValue("btd_enabled", String.valueOf(newValue));
                        if (newValue) {
                            account.setUserValue("btdad", "");
                        }
                        AccountHelper.getInstance(tf.requireContext())
                                .sendAccountChanged(3, null);

                        // send tracking event
                        final TrackingManager tracking = tf.getTracker();
                        // Lower-casing and replacing spaces leave the tag as baby_tracker, so
                        // events read baby_tracker-opt-in or baby_tracker-opt-out.
                        String tag = "baby_tracker".toLowerCase(Locale.US).replace(' ', '_');
                        String eventName = StringBuilders.startWith(tag)
                                .append(newValue ? "-opt-in" : "-opt-out")
                                .toString();
                        // The tracked target is BASE_URI with the history segment appended.
                        String targetUrl = Uri.withAppendedPath(
                                        IntentActions.BASE_URI, "history")
                                .toString();
                        String tactic = "toggle";
                        tracking.trackLinkClickSimple(tf, tactic, eventName, targetUrl);
                    }
                }
                break;
            }
        }
    }
}
