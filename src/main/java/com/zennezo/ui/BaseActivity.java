package com.zennezo.ui;

import android.content.Intent;
import android.net.Uri;

import app.account.AccountHelper;
import app.account.AccountStore;
import app.consent.util.IntentActions;
import app.tracking4.TrackingManager;
import com.zennezo.utils.ReferrerHelper;

/**
 * Base for account-aware screens: BaseMenuActivity (account listener, progress menu item,
 * fragments' back-press handlers, view-model store) under the names these screens use.
 */
public abstract class BaseActivity extends BaseMenuActivity implements ActivityHost {

    protected BaseActivity() {
    }

    /**
     * Called when none of the fragments' back-press handlers consumed the press.
     *
     * @return {@code true} if the event is consumed, {@code false} - otherwise.
     */
    public boolean shouldInterceptBack() {
        return false;
    }

    @Override
    public boolean handleBackPressed() {
        return super.handleBackPressed() || shouldInterceptBack();
    }

    /**
     * Whether fragment transactions may be committed now: not once the activity is finishing or
     * its state is saved (until it resumes again). ActivityFragmentHandler queues its messages
     * until then.
     */
    public boolean allowFragmentTransaction() {
        return !isFinishing() && !getSupportFragmentManager().isStateSaved();
    }

    public final AccountStore getAccountManager() {
        return AccountHelper.INSTANCE.getInstance(this);
    }

    /**
     * Reports the deep link that opened this screen (the intent's data) with its referrer, as
     * WTEDeepLinkingActivity does: always for a direct launch (no EXTRA_SOURCE set by the app), and
     * otherwise only when a notification opened it. The deep link screens call this once, on first
     * creation or when their content loads, with whether they could open the link themselves;
     * a link they could not open ({@code handled} false) is not reported here, because it goes on
     * to the article screen or the overlay instead.
     */
    public void trackReferrer(boolean handled) {
        Intent intent = getIntent();
        Uri link = intent != null ? intent.getData() : null;
        if (!handled || link == null) {
            return;
        }
        Uri referrer = ReferrerHelper.getReferrer(this);
        boolean directLaunch = !intent.hasExtra(IntentActions.EXTRA_SOURCE);
        if (directLaunch || (referrer != null && referrer.toString().startsWith("Notification_"))) {
            TrackingManager tracker = getTracker();
            tracker.trackDeepLink(link, referrer);
            tracker.forwardDeepLink(link, referrer);
        }
    }
}
