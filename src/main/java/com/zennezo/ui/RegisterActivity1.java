/*
 * Runs the registration flow by swapping fragments in the form container: a first form, a second
 * form and a due-date calculator, each identified by a tag. The starting fragment comes from an
 * intent extra, and the current tag is kept in step with the back stack. The tag, the collected
 * user data and the form validity are saved and restored across recreation. Fragments reach the
 * activity through its host interfaces. Through them they share user data, move on to the next
 * form, submit newsletter and lead-generation requests, and report a created account. Reporting an
 * account ends the activity with that account as its result.
 */
package com.zennezo.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zennezo.net.commands.SubscribeLeadgenCommand;
import com.zennezo.net.commands.SubscribeNewsLetterCommand;
import com.zennezo.ui.fragment.BackgroundHost;
import com.zennezo.ui.fragment.NativeDueDateCalculatorFragment;
import com.zennezo.ui.fragment.RegisterFirstFragment;
import com.zennezo.ui.fragment.RegisterFormHost;
import com.zennezo.ui.fragment.RegisterSecondFragment;
import com.zennezo.ui.fragment.RegistrationListener;
import com.zennezo.utils.DateUtils;
import com.zennezo.utils.FormStateHelper;
import com.zennezo.utils.LocationHelper;
import com.zennezo.utils.LocationHelperFactory;
import com.zennezo.utils.RegistrationActions;
import com.qualalia.view.R;

import java.util.Locale;

public class RegisterActivity1 extends BaseActivity implements NativeDueDateCalculatorFragment.Callback,
        RegisterFormHost,
        RegistrationListener,
        BackgroundHost,
        RegistrationActions {
    /**
     * Form tags are the fragments' simple class names. The calculator uses the literal
     * "NativeDueDateCalculatorFragment", which the intent extra must match for the flow to start
     * there.
     */
    public static final String DEFAULT_FRAGMENT_TAG = RegisterFirstFragment.class.getSimpleName();
    public static final String SECOND_FRAGMENT_TAG = RegisterSecondFragment.class.getSimpleName();

    private ImageView backgroundView;

    private RegisterUserData userData;

    private FormStateHelper stateHelper;

    private LocationHelper locationHelper;

    /**
     * The tag the flow began with, used as the current tag when the back stack becomes empty.
     */
    private String initialFragmentTag;
    private String currentFragmentTag;

    // Overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationHelper = LocationHelperFactory.obtain(getSupportFragmentManager());
        setContentView(R.layout.activity_register);

        backgroundView = (ImageView) findViewById(R.id.screen_background);

        stateHelper = FormStateHelper.get(this);
        // Validity state is restored before any fragment can ask for it through the form
        // callbacks.
        stateHelper.restore(savedInstanceState);

        String fragmentTag = getIntent().getStringExtra("EXTRAS_INITIAL_FRAGMENT");
        // A missing or empty extra starts the flow on the first form.
        if (TextUtils.isEmpty(fragmentTag)) {
            fragmentTag = DEFAULT_FRAGMENT_TAG;
        }
        initialFragmentTag = fragmentTag;

        if (savedInstanceState != null) {
            // This activity is being re-created.
            userData = savedInstanceState.getParcelable("REGISTER_USER_DATA");
            // The tag saved by onSaveInstanceState brings back the form that was showing.
            fragmentTag = savedInstanceState.getString("CURRENT_FRAGMENT");
            currentFragmentTag = fragmentTag;
        }
        else {
            // A fresh start seeds the due date from the intent, or Long.MIN_VALUE when none was
            // passed.
            getUserData().dueDateMillis = getIntent().getLongExtra(AppConstants.EXTRA_DUE_DATE,
                    Long.MIN_VALUE);
        }

        getSupportFragmentManager().a(backStackListener);

        showFragment(fragmentTag);
    }

    private void showFragment(String newTag) {
        // oldTag is null on the first call of a fresh start, which keeps that first fragment off
        // the back stack.
        String oldTag = currentFragmentTag;
        currentFragmentTag = newTag;

        String tag = currentFragmentTag;
        FragmentManager fm = getSupportFragmentManager();

        Fragment fragment = fm.findFragmentByTag(tag);
        // A fragment already registered under the tag, as after recreation, is kept and nothing is
        // committed.
        if (fragment == null) {
            if (newTag.equals(DEFAULT_FRAGMENT_TAG)) {
                // Show first
                fragment = new RegisterFirstFragment();
                // When the flow began on the calculator, the first form is told to show the due
                // date that the calculator produced.
                if (initialFragmentTag.equals("NativeDueDateCalculatorFragment")) {
                    Bundle args = new Bundle(1);
                    args.putBoolean("EXTRA_SHOW_DUE_DATE", true);
                    fragment.setArguments(args);
                }
            }
            else if (newTag.equals(SECOND_FRAGMENT_TAG)) {
                // Show second
                fragment = new RegisterSecondFragment();
            }
            else if (newTag.equals("NativeDueDateCalculatorFragment")) {
                fragment = new NativeDueDateCalculatorFragment();
                Bundle args = new Bundle(1);
                NativeDueDateCalculatorFragment.putPageName(args, "Registration");
                fragment.setArguments(args);
            }

            FragmentTransaction ft = fm.beginTransaction();
            ft.b(R.id.form, fragment, tag);
            // Because the first fragment is not added to the back stack, pressing back on it
            // leaves the activity. Each later form is added under its own tag, which the
            // back-stack listener reads.
            if (oldTag != null) {
                // Only do that if we have old fragment already
                ft.addToBackStack(tag);
            }
            // Any exception from the transaction is swallowed, and currentFragmentTag goes back
            // to the old tag.
            try {
                ft.b();
                // Scrolls the form container to the top so a new form does not open at the old
                // scroll position.
                findViewById(R.id.form).scrollTo(0, 0);
            } catch (Exception ignored) {
                currentFragmentTag = oldTag;
            }
        }
    }

    // Callbacks on lifecycle

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // ...save the user's current data in the Bundle.
        outState.putString("CURRENT_FRAGMENT", currentFragmentTag);
        // The user data is saved alongside the tag so a recreated activity resumes in the middle
        // of the form with its entries.
        outState.putParcelable("REGISTER_USER_DATA", userData);

        stateHelper.save(outState);
    }

    // Interface

    /** Register form interface */
    @Override
    public RegisterFormHost.FormState getFormCallbacks() {
        return formCallbacks;
    }

    @Override
    public void onFragmentSelected(String fragmentId) {
        // Switching to second fragment
        if (fragmentId.equals(DEFAULT_FRAGMENT_TAG)) {
            showFragment(SECOND_FRAGMENT_TAG);
        }
    }

    @Override
    public RegisterUserData getUserData() {
        // Created lazily, so onCreate and the fragments can fill in fields before any data exists.
        if (userData == null) {
            userData = new RegisterUserData();
        }
        return userData;
    }

    @Override
    public void submitNewsletter() {
        // Sends the first name and the due date, formatted as month-day-year in the US locale; the
        // second argument to submit names the action.
        new SubscribeNewsLetterCommand(userData.firstName,
                DateUtils.format(Locale.US, "MM-dd-yyyy", userData.dueDateMillis))
                .submit(this,
                        "ACTION_SUBSCRIBE_NEWSLETTER");
        // Tracking event
        getTracker().trackNewsletterSubscription();
    }

    @Override
    public void submitLeadgen(String trackingPage) {
        // The helper's last known location is sent with the user data and the tracking page in the
        // lead-generation request.
        Location location = locationHelper.getLastLocation();
        new SubscribeLeadgenCommand(userData,
                location,
                trackingPage)
                .submit(this,
                        "ACTION_SUBSCRIBE_LEADGEN");
    }

    @Override
    public void onAccountCreated(Account account) {
        // Marks the form valid and updates the data provider with code 0 before returning the
        // result.
        stateHelper.setValid(true);
        dataProvider.update(account, 0);

        Intent data = new Intent();
        data.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
        data.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        // The caller receives the new account's name and type under the standard AccountManager
        // keys.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void crossfadeBackground(final Drawable drawable) {
        // The second layer of an existing transition, the last image shown, becomes the start of
        // the new fade. So A, then B, then C fades from A to B and then from B to C. With no image
        // shown yet, the drawable is set directly.
        final Drawable currentDrawable = backgroundView.getDrawable();
        Drawable sourceDrawable;
        if (currentDrawable instanceof TransitionDrawable) {
            sourceDrawable = ((TransitionDrawable) currentDrawable).getDrawable(1);
        }
        else {
            sourceDrawable = currentDrawable;
        }

        Drawable resultDrawable;
        if (sourceDrawable != null) {
            Drawable[] drawables = new Drawable[]{
                    sourceDrawable, drawable
            };
            resultDrawable = new TransitionDrawable(drawables);
        }
        else {
            resultDrawable = drawable;
        }

        backgroundView.setImageDrawable(resultDrawable);

        if (resultDrawable instanceof TransitionDrawable) {
            final Resources resources = getResources();
            int duration = resources.getInteger(android.R.integer.config_shortAnimTime);

            TransitionDrawable currentTransition = (TransitionDrawable) resultDrawable;
            currentTransition.startTransition(duration);
        }
    }

    /** Due date calculator callback */
    @Override
    public void setDueDate(long dueDateMillis) {
        getUserData().dueDateMillis = dueDateMillis;
        // For example, when the flow started on the calculator, this creates the first form on top
        // of it in the back stack, so pressing back returns to the calculator.
        showFragment(DEFAULT_FRAGMENT_TAG);
    }

    private final RegisterFormHost.FormState formCallbacks = new RegisterFormHost.FormState() {

        @Override
        public void setValid(boolean valid) {
            stateHelper.setValid(valid);
        }

        @Override
        public boolean isValid() {
            // Validity lives in the state helper, so it survives recreation through save and
            // restore.
            return stateHelper.valid;
        }
    };

    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {

        @Override
        public void onBackStackChanged() {
            // Entries are added with their tag as their name, so the top entry names the form on
            // screen. For example, after moving from the first form to the second, the count is 1
            // and the tag is the second form's. Pressing back drops the count to 0 and restores
            // the initial tag.
            int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
            currentFragmentTag = backStackEntryCount > 0 ? getSupportFragmentManager().getBackStackEntryAt(
                    backStackEntryCount - 1).getName()
                    : initialFragmentTag;
        }
    };
}
