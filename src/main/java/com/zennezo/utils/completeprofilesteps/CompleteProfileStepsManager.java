/*
 * Keeps the list of profile-completion steps that the current account still has open, and tells
 * listeners when it changes. The AccountStepsProvider does the work: setAccount or
 * notifyAccountDataChanged pass the account's AccountInfo to the provider's refresh method. The
 * provider then pushes the results back through refreshState, which stores them and notifies the
 * OnStateChangedListener observers. start must run before results can arrive, and shutdown
 * detaches the provider again.
 */
package com.zennezo.utils.completeprofilesteps;

import android.accounts.Account;
import android.content.Context;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.util.ObjectsCompat;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.utils.Observer;
import com.zennezo.utils.SparseArrayUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

public final class CompleteProfileStepsManager {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}

    /**
     * Step type ids. Step.getType values are the keys of stepStates.
     */
    public static final int TYPE_REGISTRATION = 0;
    public static final int TYPE_USERNAME_PASSWORD = 1;
    public static final int TYPE_EMAIL_VERIFY = 2;
    public static final int TYPE_POSTAL_ADDRESS = 3;
    public static final int TYPE_USER_BIRTHDAY = 4;

    /**
     * Shared step instances. Steps compare equal by class and type, so other instances of the same
     * classes match these.
     */
    public static final Step[] DEFAULT_STEPS = new Step[] {
            new RegistrationStep(),
            new UsernamePasswordStep(),
            new EmailVerifyStep(),
            new PostalAddressStep(),
            new UserBirthdayStep()
    };

    /**
     * Starting value for steps, so getSteps returns an empty array rather than null before the
     * first refresh.
     */
    public static final Step[] NO_STEPS = new Step[0];

    /**
     * Passed to notifyObservers, which calls each listener's onChanged with the remaining steps.
     */
    public static final Observer.Operation<OnStateChangedListener, Step[]> ON_CHANGED_OPERATION =
            OnStateChangedListener::onChanged;

    public final Context context;
    public final Observer<OnStateChangedListener> observers;

    public AccountStepsProvider stepsProvider;
    /**
     * Maps a step type to its state. A value of 1 means the step is complete, as read by
     * isComplete.
     */
    public SparseIntArray stepStates;
    public Account account;
    /**
     * Cached for the current account; set to null whenever the account changes, then loaded again
     * on demand.
     */
    public AccountInfo accountInfo;
    public Step[] steps;

    public CompleteProfileStepsManager(@NonNull Context context,
            @NonNull AccountStepsProvider provider) {
        this.observers = new Observer<>(OnStateChangedListener.class);
        this.stepStates = new SparseIntArray(0);
        this.stepsProvider = provider;
        this.context = context;
        this.steps = NO_STEPS;
    }

    /**
     * Every call builds and starts a new manager; no shared instance is kept. The application
     * context is stored, so the manager does not hold on to an Activity.
     */
    public static CompleteProfileStepsManager getInstance(@NonNull Context context) {

        context = context.getApplicationContext();
        AccountStepsProvider provider = new ContextStepsProvider(context);
        CompleteProfileStepsManager manager = new CompleteProfileStepsManager(context, provider);
        manager.start();
        return manager;
    }

    @NonNull
    public final AccountInfo getAccountInfo() {
        // Loaded once per account through AccountManagerHelper, then reused until setAccount
        // switches the account.
        if (accountInfo == null) {
            accountInfo = AccountManagerHelper.getAccountInfo(context, account);
        }
        return accountInfo;
    }

    public final void start() {
        // The manager is attached before init, so the provider already holds it when init runs.
        stepsProvider.setManager(this);
        stepsProvider.init();
    }

    @UiThread
    public void refreshState(@Nullable Account account, @NonNull Step[] remainingSteps,
            @NonNull SparseIntArray stepStates) {
        // Results for any account other than the current one are dropped, for example results that
        // arrive after an account switch. Listeners are notified only when the steps or their
        // states actually differ. Arrays.equals compares steps with Step.equals, so the same types
        // in the same order count as unchanged.
        if (ObjectsCompat.equals(this.account, account)) {
            boolean changed = !Arrays.equals(this.steps, remainingSteps) ||
                    !SparseArrayUtils.equals(this.stepStates, stepStates);
            if (changed) {
                this.steps = remainingSteps;
                this.stepStates = stepStates;
                observers.notifyObservers(ON_CHANGED_OPERATION, remainingSteps);
            }
        }
    }

    public void setAccount(@Nullable Account account) {
        // A null account is accepted. Only a real change clears the cached AccountInfo, but the
        // provider is refreshed in every case.
        boolean accountChanged = !ObjectsCompat.equals(this.account, account);
        if (accountChanged) {
            this.account = account;
            accountInfo = null;
        }
        updateAccountInfo();

    }

    public void shutdown() {
        // The manager is detached first, so the provider no longer holds it when shutdown runs.
        stepsProvider.setManager(null);
        stepsProvider.shutdown();
    }

    public void addOnChangeListener(@NonNull OnStateChangedListener listener) {
        observers.addObserver(listener);
    }

    public final void updateAccountInfo() {
        stepsProvider.refresh(getAccountInfo());
    }

    @NonNull
    public Step[] getSteps() {
        return steps;
    }

    public boolean isComplete(@NonNull Step step) {
        // A type missing from stepStates reads as 0, so it counts as not complete. Only state 1
        // counts as complete.
        return stepStates.get(step.getType(), 0) == 1;
    }

    /**
     * The cached AccountInfo is not cleared here, so the provider receives the same AccountInfo
     * object again.
     */
    public void notifyAccountDataChanged() {
        updateAccountInfo();
    }

    public void removeOnChangeListener(@NonNull OnStateChangedListener listener) {
        observers.deleteObserver(listener);
    }

    public interface OnStateChangedListener {

        void onChanged(@NonNull Step[] remainingSteps);
    }
}
