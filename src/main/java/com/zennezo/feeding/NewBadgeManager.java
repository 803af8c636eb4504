/*
 * Tracks whether the "New" badge should be shown: it is on only while two boolean preferences are
 * both true, and each counts as true when its key is absent. getInstance builds one process-wide
 * instance, which reads both flags once. Only when both start true does it create a main-looper
 * Handler and listen for preference changes. A change flows from the preference listener through
 * setFeedingEnabled or setAddMoreEnabled into updateState. When the combined value flips, the new
 * value is posted to the Handler, so listeners are called on the main thread. Once the badge turns
 * off, reset stops listening and pins both flags false.
 */
package com.zennezo.feeding;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.AnyThread;
import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.zennezo.utils.Observer;

/**
 * Handles state logic for "New" badge.
 * "New" badge is enabled while both of its flags in SharedPreferences are enabled.
 * States are maintained by listening to SharedPreferences, so changes made
 * while the app is running are picked up.
 */
public final class NewBadgeManager {
    public static final String BADGE_NEW_FEEDING_ENABLED_CONFIG_KEY = "badge_new_feeding_enabled";
    public static final String BADGE_NEW_FEED_RULE_ADD_MORE_ENABLED =
        "badge_new_feeding_rule_add_more_enabled";

    /**
     * Turns the Boolean carried by a notification into the listener callback; handleMessage passes
     * it with the value to observers.notifyObservers.
     */
    private static final Observer.Operation<OnNewBadgeStateChangedListener, Boolean>
        NOTIFY_LISTENER_OPERATION = NewBadgeManager::notifyListener;

    /**
     * Guards the singleton and the three badge flags; updateState, reset and scheduleNotify all
     * run while it is held.
     */
    private static final Object LOCK = new Object();

    @GuardedBy("LOCK")
    private static NewBadgeManager sInstance;

    /**
     * getInstance always passes the application context, so the singleton does not hold on to an
     * Activity.
     */
    private final @NonNull Context context;
    /**
     * The last combined state sent to listeners. updateState compares against it so that listeners
     * hear only real flips.
     */
    @GuardedBy("LOCK")
    private boolean newBadgeShown;
    private final Observer<OnNewBadgeStateChangedListener> observers =
        new Observer<>(OnNewBadgeStateChangedListener.class);

    // "New" badge is feature dependent on 2 flags
    @GuardedBy("LOCK")
    private boolean feedingEnabled;
    @GuardedBy("LOCK")
    private boolean addMoreEnabled;
    /**
     * Assigned in initialize. setEnteredAddMoreScreen and setTrackedRecord write through it
     * outside LOCK.
     */
    private SharedPreferences prefs;

    /**
     * Stays null when the badge starts disabled, and scheduleNotify then does nothing.
     */
    private @Nullable Handler handler;

    /**
     * Kept in a field so that reset can unregister the same instance it registered.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefListener =
        new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
            if (BADGE_NEW_FEEDING_ENABLED_CONFIG_KEY.equals(key)) {
                // A removed key reads as true, matching the default used in initialize.
                final boolean feedingEnabled = sharedPreferences.getBoolean(
                    key, true);
                setFeedingEnabled(feedingEnabled);
            } else if (BADGE_NEW_FEED_RULE_ADD_MORE_ENABLED.equals(key)) {
                final boolean addMoreEnabled = sharedPreferences.getBoolean(key, true);
                setAddMoreEnabled(addMoreEnabled);
            }
        }
    };

    /**
     * Interface definition for a callback to be invoked when "New" badge visibility is changed.
     */
    public interface OnNewBadgeStateChangedListener {
        /**
         * Callback method to be invoked when the state of "New" badge has changed.
         *
         * @param newBadgeShown True if new badge should be shown, false otherwise.
         */
        void onNewBadgeStateChanged(boolean newBadgeShown);
    }

    /**
     * Only stores the context; getInstance is the path that also calls initialize.
     */
    public NewBadgeManager(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Gets instance of {@link NewBadgeManager}.
     *
     * @param context App context.
     * @return The instance.
     */
    public static @NonNull NewBadgeManager getInstance(@NonNull Context context) {
        // Creation and initialize both happen under LOCK, so concurrent first callers get one
        // instance that has already read its flags.
        synchronized (LOCK) {
            if (sInstance == null) {
                sInstance = new NewBadgeManager(context.getApplicationContext());
                sInstance.initialize();
            }

            return sInstance;
        }
    }

    private static void notifyListener(OnNewBadgeStateChangedListener observer, Boolean arg) {
        observer.onNewBadgeStateChanged(Boolean.TRUE.equals(arg));
    }

    /**
     * Runs on the main looper. Message 0 carries the state in arg1, 1 for shown and 0 for hidden,
     * as scheduleNotify encodes it.
     */
    private boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            boolean newBadgeShown = msg.arg1 == 1;
            observers.notifyObservers(NOTIFY_LISTENER_OPERATION, newBadgeShown);
            return true;
        }
        return false;
    }

    @GuardedBy("LOCK")
    private void initialize() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        feedingEnabled = prefs.getBoolean(BADGE_NEW_FEEDING_ENABLED_CONFIG_KEY, true);
        addMoreEnabled = prefs.getBoolean(BADGE_NEW_FEED_RULE_ADD_MORE_ENABLED, true);
        // Example: if the add-more flag is already false, no Handler or listener is created and
        // isNew stays false for this instance.
        if (isBadgeEnabled()) {
            newBadgeShown = true;
            handler = new Handler(Looper.getMainLooper(), this::handleMessage);
            registerPrefListener();
        }
    }

    public void addOnChangeListener(@NonNull OnNewBadgeStateChangedListener observer) {
        observers.addObserver(observer);
    }

    public void removeOnChangeListener(@NonNull OnNewBadgeStateChangedListener observer) {
        observers.deleteObserver(observer);
    }

    private void scheduleNotify() {
        if (handler != null) {
            // Dropping queued message 0 first leaves at most one pending state message, the
            // latest.
            handler.removeMessages(0);
            handler.obtainMessage(0, newBadgeShown ? 1 : 0, 0).sendToTarget();
        }
    }

    /**
     * Check whether new badge should be shown.
     */
    public boolean isNew() {
        // The lock is reentrant, so updateState can call this while it already holds LOCK.
        synchronized (LOCK) {
            //any of states is false, badge is disabled.
            return isBadgeEnabled();
        }
    }

    /**
     * Example: both flags are true and the badge is shown. The add-more flag becomes false, so
     * isNew returns false and newBadgeShown flips. reset then unregisters and zeroes both flags,
     * and a message with arg1 0 is posted.
     */
    private void updateState() {
        synchronized (LOCK) {
            boolean newBadgeFlag = isNew();

            //update new state
            if (newBadgeShown != newBadgeFlag) {
                newBadgeShown = newBadgeFlag;

                if (!newBadgeShown) {
                    reset();
                }

                scheduleNotify();
            }
        }
    }

    /**
     * Disable add more feature.
     */
    public void setEnteredAddMoreScreen() {
        boolean enabled;
        synchronized (LOCK) {
            // Only the flag is read under LOCK. The preference write happens outside it and
            // reaches setAddMoreEnabled only through prefListener, when that is registered.
            enabled = addMoreEnabled;
        }
        if (enabled) {
            prefs.edit().putBoolean(BADGE_NEW_FEED_RULE_ADD_MORE_ENABLED,
                false).apply();
        }
    }

    /**
     * Disable feature
     */
    @AnyThread
    public void setTrackedRecord() {
        boolean enabled;
        synchronized (LOCK) {
            enabled = feedingEnabled;
        }
        if (enabled) {
            prefs.edit().putBoolean(
                BADGE_NEW_FEEDING_ENABLED_CONFIG_KEY,
                false).
                apply();
        }
    }

    /**
     * Takes no lock itself; callers either hold LOCK or run inside getInstance's lock through
     * initialize.
     */
    private boolean isBadgeEnabled() {
        return feedingEnabled && addMoreEnabled;
    }

    private void setAddMoreEnabled(boolean addMoreEnabled) {
        synchronized (LOCK) {
            // An unchanged value is ignored, so rewriting the same preference value causes no
            // state update.
            if (this.addMoreEnabled != addMoreEnabled) {
                this.addMoreEnabled = addMoreEnabled;
                updateState();
            }
        }
    }

    @AnyThread
    private void setFeedingEnabled(boolean feedingEnabled) {
        synchronized (LOCK) {
            if (this.feedingEnabled != feedingEnabled) {
                this.feedingEnabled = feedingEnabled;
                updateState();
            }
        }
    }

    private void registerPrefListener() {
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
    }

    private void unregisterPrefListener() {
        prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
    }

    /**
     * Forcing both flags false keeps isNew false afterward, even if one preference still holds
     * true.
     */
    private void reset() {
        synchronized (LOCK) {
            unregisterPrefListener();
            newBadgeShown = false;
            feedingEnabled = false;
            addMoreEnabled = false;
        }
    }
}
