/*
 * Shows a list of profile completion steps backed by a ConsentStore, whose expanded flag follows
 * isProfileComplete. onCreate binds the store to the session account, loads the store's current
 * items, registers a local broadcast receiver for the email verification action and creates the
 * message handler; onDestroy releases the store and handler and unregisters the receiver.
 * handleStepTap takes a step index, records a tracking event for steps 0 to 3, and then opens a
 * screen, schedules an email verification or calls sendRequest. onMessage maps message codes 1, 2
 * and 3 to steps 3, 2 and 4.
 */
package com.zennezo.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountProfile;
import app.adapter2.ConsentListAdapter;
import app.breastfeeding.BreastfeedingActionReceiver;
import app.community.VerifyEmailCommand;
import app.consent.ConsentStore;
import app.decor.InsetDividerDecoration;
import app.decor.SpacingItemDecoration;
import app.forms.ToastErrorPresenter;
import app.consent.ConsentDataHelper;
import app.view.insets.EdgeToEdgeKt;
import app.consent.util.IntentActions;
import app.feed.model.AccountSettings;
import app.tracking4.TrackingManager;
import com.zennezo.R;
import com.zennezo.ui.feeding.LifecycleBinding;
import com.zennezo.ui.feeding.MiniTimerView;
import com.zennezo.utils.SharedStore;

public class CompleteProfileStepsActivity extends BaseAccountActivity implements MessageListener {
    /**
     * This string serves both as the broadcast action the receiver filters on and as the name
     * passed to VerifyEmailCommand.schedule.
     */
    public static final String EXTRA_EMAIL_VERIFICATION_REQUEST =
            CompleteProfileStepsActivity.class.getName() + ".EMAIL_VERIFICATION_REQUEST";
    /**
     * Used as a key in SharedStore's map rather than as an intent extra; isProfileComplete treats
     * a missing entry as TRUE.
     */
    public static final String EXTRA_EMAIL_VERIFICATION_CARD_SESSION_ENABLED =
            CompleteProfileStepsActivity.class.getName() + ".EMAIL_VERIFICATION_CARD_SESSION_ENABLED";
    public View progressView;
    public RecyclerView recyclerView;
    public ConsentListAdapter stepsAdapter;
    public ConsentStore profileManager;
    public ActivityMessageHandler uiHandler;
    /**
     * Given to the steps adapter as its toggle listener in onCreate.
     */
    public final com.google.firebase.crashlytics.internal.concurrency.b_2 callbackAdapter =
            new com.google.firebase.crashlytics.internal.concurrency.b_2(this, 7);
    /**
     * Registered in onCreate for EXTRA_EMAIL_VERIFICATION_REQUEST and unregistered in onDestroy.
     */
    public final BreastfeedingActionReceiver receiver = new BreastfeedingActionReceiver(this, 4);

    public CompleteProfileStepsActivity() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v_complete_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The store is refreshed in onResume and after account changes, and released in onDestroy.
        profileManager = ConsentStore.get(this);

        progressView = findViewById(R.id.progress_container);

        recyclerView = findViewById(android.R.id.list);
        Context context = recyclerView.getContext();
        stepsAdapter = new ConsentListAdapter(context, profileManager);
        stepsAdapter.toggleListener = callbackAdapter;
        recyclerView.setAdapter(stepsAdapter);
        com.lansano.otpublishers.headless.Internal.Helper.b_2.v(recyclerView);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources()
                .getDimensionPixelSize(R.dimen.c_consents_spacing)));
        recyclerView.addItemDecoration(new InsetDividerDecoration(context, 0));
        EdgeToEdgeKt.setupRecyclerInsets(recyclerView);

        // Assumes the session has its settings at this point.
        profileManager.setAccount(getUserProfile().account);
        // The flag is computed before the first items load, so the list starts in the right state.
        stepsAdapter.setExpandedFlag(isProfileComplete(getUserProfile()));
        // Reference comparison inside onItemsLoaded: items are rebuilt only when the store holds a
        // different array.
        stepsAdapter.onItemsLoaded(profileManager.products);

        // LocalBroadcastManager.getInstance returns one process-wide manager whatever context is
        // passed, so registering here with the list's context pairs with unregistering through
        // this activity in onDestroy.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(receiver, new IntentFilter(EXTRA_EMAIL_VERIFICATION_REQUEST));

        // The screen view is tracked only on a fresh start, not when the activity is recreated.
        if (savedInstanceState == null) {
            TrackingManager tracker = getTracker();
            tracker.dispatchEvent(null, "View_complete_profile", tracker.buildScreenParams("Settings", "Settings"));
        }
        // The handler is registered in onResumeFragments and released in onDestroy; postMessage
        // checks it for null because it is unset until this line runs.
        uiHandler = new ActivityMessageHandler(this, 0);

        ConsentDataHelper helper = new ConsentDataHelper(this, 9);
        helper.callbacks = new MiniTimerView((ViewGroup) findViewById(R.id.mini_timer), null, true);
        getLifecycle().addObserver((LifecycleBinding) helper.observer);
    }

    @Override
    public final void onFirstScreenTracked() {
        TrackingManager tracker = getTracker();
        tracker.sendEvent("settings_complete_profile_overlay_screen_view", TrackingManager.buildPageViewParams(this), null);
    }

    @Override
    public final String getSubtitle() {
        return "Settings";
    }

    @Override
    public final String getDescription() {
        return "Settings";
    }

    @Override
    public final String getImageUrl() {
        return "settings";
    }

    @Override
    public final String getLabel() {
        return "complete_profile_overlay";
    }

    @Override
    public final String getLink() {
        return "0af6d4a5fd3043a49aa8c5c1f4be255f";
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        profileManager.release();
        uiHandler.release();
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(receiver);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onAccountReady(@NonNull AccountProfile profile) {
        // onAccountReady refreshes the store and recomputes the flag from the session profile.
        // onAccountValidated instead binds the store to the validated account and uses the
        // settings it was given.
        if (profileManager != null) {
            profileManager.refresh();
        }
        stepsAdapter.setExpandedFlag(
                isProfileComplete(getUserProfile()));
    }

    @Override
    public final void onAccountValidated(@NonNull AccountProfile profile, @NonNull AccountSettings settings) {
        if (profileManager != null) {
            profileManager.setAccount(settings.account);
        }
        stepsAdapter.setExpandedFlag(
                isProfileComplete(settings));
    }

    /**
     * A flags value of -1 counts as complete outright. Otherwise bit 4 must be clear and the
     * shared store's entry must be TRUE, with a missing entry counting as TRUE. So -1, which has
     * every bit set, needs its own test. With flags 3 the result depends on the store entry, and
     * with flags 4 it is false.
     */
    public static boolean isProfileComplete(@NonNull AccountSettings profile) {
        int state = profile.flags;
        return state == -1 ||
                ((state & 4) == 0
                        && Boolean.TRUE.equals(SharedStore.SHARED_STORE.map.getOrDefault(EXTRA_EMAIL_VERIFICATION_CARD_SESSION_ENABLED, Boolean.TRUE)));
    }

    @Override
    public final void onResume() {
        super.onResume();
        profileManager.refresh();
    }

    @Override
    public final void onResumeFragments() {
        super.onResumeFragments();
        // The handler is registered here, after the fragments resume, rather than in onCreate.
        uiHandler.register();
    }

    /**
     * Steps 0 to 3 record a tap event before acting. Step 0 calls sendRequest only when
     * shouldSync(1) is false. Step 1 calls sendRequest only when shouldSync(2) is false. Step 2
     * calls sendRequest when the profile is not enabled. Step 3 opens the address prompt for an
     * enabled profile and otherwise calls sendRequest. Step 4 records no event: it opens the
     * birthday screen when shouldSync(1) is true and otherwise calls sendRequest. Other values do
     * nothing.
     */
    public final void handleStepTap(int step) {
        switch (step) {
            case 0: {
                TrackingManager tracker = getTracker();
                tracker.dispatchEvent(null, "Complete_profile_tap_register", tracker.buildScreenParams("Update_profile", "Settings"));
                if (!getUserProfile().shouldSync(1)) {
                    sendRequest(0, 0, null);
                }
                break;
            }
            case 1: {
                TrackingManager tracker = getTracker();
                tracker.dispatchEvent(null, "Complete_profile_tap_usernamepw", tracker.buildScreenParams("Update_profile", "Settings"));
                if (!getUserProfile().shouldSync(2)) {
                    sendRequest(0, 4, null);
                }
                break;
            }
            case 2: {
                TrackingManager tracker = getTracker();
                tracker.dispatchEvent(null, "Complete_profile_tap_verify", tracker.buildScreenParams("Update_profile", "Settings"));
                AccountSettings profile = getUserProfile();
                if (!profile.enabled) {
                    sendRequest(2, 0, null);
                    break;
                }
                // The presenter's check can stop the verification early. When it passes, the flag
                // is collapsed before the command is scheduled under the action this activity's
                // receiver listens for.
                ToastErrorPresenter presenter = new ToastErrorPresenter(this);
                // Check for errors.
                if (!presenter.isValid(this)) {
                    return;
                }
                stepsAdapter.setExpandedFlag(false);
                new VerifyEmailCommand(profile.account, profile.email)
                        .schedule(this, EXTRA_EMAIL_VERIFICATION_REQUEST);
                break;
            }
            case 3: {
                TrackingManager tracker = getTracker();
                tracker.dispatchEvent(null, "Complete_profile_tap_address", tracker.buildScreenParams("Update_profile", "Settings"));
                if (getUserProfile().enabled) {
                    startActivity(PostalAddressPromptActivity.createIntent(this, EntryPoint.COMPLETE_PROFILE));
                } else {
                    sendRequest(1, 0, null);
                }
                break;
            }
            case 4:
                if (getUserProfile().shouldSync(1)) {
                    // The birthday screen receives the tracking screen and section through its
                    // extras.
                    Intent intent = new Intent(this, UserBirthdayCaptureActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(IntentActions.EXTRA_TRACKING_SCREEN, "Update_profile");
                    bundle.putString(IntentActions.EXTRA_TRACKING_SECTION, "Settings");
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    sendRequest(3, 0, null);
                }
                break;
        }
    }

    @Override
    public final void onMessage(int what, Bundle data) {
        // Codes 1, 2 and 3 replay steps 3, 2 and 4. Any other code is ignored.
        switch (what) {
            case 1:
                handleStepTap(3);
                break;
            case 2:
                handleStepTap(2);
                break;
            case 3:
                handleStepTap(4);
                break;
        }
    }

    public final void postMessage(int what, Bundle data) {
        Handler handler = uiHandler;
        if (handler != null) {
            // data becomes the message's obj, and the handler decides when it is delivered.
            handler.obtainMessage(what, data).sendToTarget();
        }
    }
}
