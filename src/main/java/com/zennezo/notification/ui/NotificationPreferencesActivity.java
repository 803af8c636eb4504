/*
 * Hosts one notification-settings fragment chosen from the launch intent and relays activity
 * events to registered fragments. onCreate maps the intent's data URI to a type 0, 1 or 2 and adds
 * the matching fragment once, then attaches a consent helper to the activity lifecycle. Fragments
 * register through addFragmentListener into listenerHolder. Changes in top-resumed state are
 * broadcast to them under TOP_RESUMED_KEY, and the registry is emptied in onDestroy.
 */
package com.zennezo.notification.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.alarm.settings.BaseNotificationPreferencesFragment;
import app.alarm.settings.CommunityNotificationsFragment;
import app.alarm.settings.NotificationPreferencesFragment;
import app.alarm.settings.SettingsFragment;
import callbacks.FragmentListenerHost;
import app.callbacks2.MultiFunctionAdapter;
import app.consent.ConsentDataHelper;
import app.consent.util.IntentActions;

import com.zennezo.R;
import com.zennezo.ui.BaseOverlayActivity;
import com.zennezo.ui.feeding.LifecycleBinding;
import com.zennezo.ui.feeding.MiniTimerView;
import com.zennezo.utils.ObserverRegistry;

public class NotificationPreferencesActivity
        extends BaseOverlayActivity
        implements FragmentListenerHost {

    // Every fragment type is added under this tag
    public static final String TYPE_ZERO_FRAGMENT_TAG = SettingsFragment.class.getName();
    public static final String TYPE_TWO_FRAGMENT_TAG = NotificationPreferencesFragment.class.getName();
    public static final String TYPE_ONE_FRAGMENT_TAG = CommunityNotificationsFragment.class.getName();
    /**
     * This key is sent with each top-resumed change so that registered fragments can recognise
     * that event.
     */
    public static final MultiFunctionAdapter TOP_RESUMED_KEY = new MultiFunctionAdapter(0);

    /**
     * Holds the fragments registered through addFragmentListener until they remove themselves or
     * the activity is destroyed.
     */
    public final ObserverRegistry listenerHolder;

    public NotificationPreferencesActivity() {
        listenerHolder = new ObserverRegistry(BaseNotificationPreferencesFragment.class);
    }

    @Override
    public final void addFragmentListener(@NonNull BaseNotificationPreferencesFragment fragment) {
        listenerHolder.register(fragment);
    }

    @Override
    public final void removeFragmentListener(@NonNull BaseNotificationPreferencesFragment fragment) {
        listenerHolder.unregister(fragment);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_preferences);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The type stays 0, which means SettingsFragment, when the intent has another action or
        // its URI matches none of the known ones.
        int type = 0;
        Intent intent = getIntent();
        if (IntentActions.ACTION_NOTIFICATION_SETTINGS.equals(intent.getAction())) {
            int t = getPreferenceType(intent.getData());
            boolean valid = t != -1;
            if (valid) {
                type = t;
            }
            // The referrer is tracked only for the settings action, with a flag telling whether
            // the URI was recognised.
            trackReferrer(valid);
        }

        FragmentManager fm = getSupportFragmentManager();
        String tag = TYPE_ZERO_FRAGMENT_TAG;
        // All types share one tag, so after recreation the restored fragment of any type is found
        // and no second one is added. For example, a type-one launch adds
        // CommunityNotificationsFragment under SettingsFragment's class name.
        if (fm.findFragmentByTag(tag) == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            BaseNotificationPreferencesFragment fragment;
            if (type == 0) {
                fragment = new SettingsFragment();
            } else if (type == 1) {
                fragment = new CommunityNotificationsFragment();
            } else if (type == 2) {
                fragment = new NotificationPreferencesFragment();
            } else {
                // This branch cannot be reached from onCreate, because getPreferenceType returns
                // only -1, 0, 1 or 2 and -1 never replaces the default.
                throw new IllegalArgumentException("No fragment for type=" + type);
            }
            transaction.replace(R.id.main_container, fragment, tag);
            transaction.commit();
        }

        ConsentDataHelper consentDataHelper = new ConsentDataHelper(this, 9);
        consentDataHelper.callbacks = new MiniTimerView((ViewGroup) findViewById(R.id.indicator), null, true);
        // The helper's observer is cast to LifecycleBinding, so it must be of that type or the
        // cast throws ClassCastException.
        getLifecycle().addObserver((LifecycleBinding) consentDataHelper.observer);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops every registration so that no fragment stays held by the registry after the
        // activity ends.
        listenerHolder.unregisterAll();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this activity instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        super.onTopResumedActivityChanged(isTopResumedActivity);
        listenerHolder.notifyObservers(TOP_RESUMED_KEY, isTopResumedActivity);
    }

    /**
     * Strips the query before comparing with the three known URIs. TYPE_ONE_URI with "?x=1"
     * appended gives 1, while null or any other URI gives -1.
     */
    public static int getPreferenceType(@Nullable Uri uri) {
        int res = -1;
        if (uri != null) {
            uri = uri.buildUpon().clearQuery().build();
            if (uri.equals(IntentActions.TYPE_ZERO_URI)) {
                res = 0;
            } else if (uri.equals(IntentActions.TYPE_ONE_URI)) {
                res = 1;
            } else if (uri.equals(IntentActions.TYPE_TWO_URI)) {
                res = 2;
            }
        }
        return res;
    }
}
