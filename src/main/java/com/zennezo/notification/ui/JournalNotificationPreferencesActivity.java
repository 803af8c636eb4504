/*
 * Hosts one notification-settings fragment and relays the activity's top-resumed changes to the
 * fragments registered through FragmentListenerHost. onCreate chooses the fragment from EXTRA_MODE
 * only on a fresh start; after recreation, the fragment manager restores the existing one under
 * FRAGMENT_TAG. Fragments join through addFragmentListener and leave through
 * removeFragmentListener, and onDestroy clears what remains.
 */
package com.zennezo.notification.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.alarm.settings.BaseNotificationPreferencesFragment;
import app.alarm.settings.JournalNotificationFragment;
import app.alarm.settings.KickNotificationFragment;
import app.alarm.settings.PrenatalNotificationFragment;
import callbacks.FragmentListenerHost;
import com.zennezo.R;
import com.zennezo.ui.BaseOverlayActivity;
import com.zennezo.utils.ObserverRegistry;

/**
 * Shows the journal's notification settings: the list of journal reminders (TYPE_EXTRA), or one
 * reminder's alarm screen chosen by EXTRA_MODE (1 kick counting, 2 prenatal vitamins), for the
 * alarm row LOCAL_ITEM_ID_EXTRA when one exists.
 */
public class JournalNotificationPreferencesActivity
        extends BaseOverlayActivity
        implements FragmentListenerHost {

    /**
     * The class-name prefix keeps these extra keys apart from other components' extras in the same
     * intent.
     */
    public static final String EXTRA_MODE = JournalNotificationPreferencesActivity.class.getName() + ".MODE";
    public static final String TYPE_EXTRA = JournalNotificationPreferencesActivity.class.getName() + ".TYPE";
    public static final String LOCAL_ITEM_ID_EXTRA = JournalNotificationPreferencesActivity.class.getName() + ".LOCAL_ITEM_ID";

    public static final String FRAGMENT_TAG = JournalNotificationPreferencesActivity.class.getName() + ".FRAGMENT";

    /**
     * Fragments enter through addFragmentListener and leave through removeFragmentListener or
     * onDestroy's unregisterAll.
     */
    public final ObserverRegistry listenerHolder = new ObserverRegistry(BaseNotificationPreferencesFragment.class);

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
        // Not null here, since setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the fragment is already restored under this tag. Adding
        // another would stack a second copy.
        if (fm.findFragmentByTag(FRAGMENT_TAG) == null) {
            Bundle extras = getIntent().getExtras();
            // Missing extras, a missing mode, or any value other than 1 or 2 fall back to the
            // journal reminder list; for example, mode 3 shows JournalNotificationFragment.
            int mode = extras != null ? extras.getInt(EXTRA_MODE, 0) : 0;
            Fragment fragment;
            if (mode == 1) {
                fragment = new KickNotificationFragment();
            } else if (mode == 2) {
                fragment = new PrenatalNotificationFragment();
            } else {
                fragment = new JournalNotificationFragment();
            }
            // All three fragments get the alarm row id under the same key, set to 0 when the
            // intent carries none.
            Bundle arguments = new Bundle(1);
            arguments.putLong(LOCAL_ITEM_ID_EXTRA, extras != null ? extras.getLong(LOCAL_ITEM_ID_EXTRA, 0L) : 0L);
            fragment.setArguments(arguments);
            // The tag is what the check above looks for after recreation.
            fm.beginTransaction().replace(R.id.main_container, fragment, FRAGMENT_TAG).commit();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clears any fragments still registered, whether or not they unregistered themselves.
        listenerHolder.unregisterAll();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        super.onTopResumedActivityChanged(isTopResumedActivity);
        // Passes the new top-resumed flag to the registered fragments under
        // NotificationPreferencesActivity's key.
        listenerHolder.notifyObservers(NotificationPreferencesActivity.TOP_RESUMED_KEY, isTopResumedActivity);
    }
}
