/*
 * Welcome step of initial registration: the user picks a due date on a wheel picker or chooses
 * login, the due-date calculator, already a parent, or trying to conceive. Each choice tracks an
 * event, stores a request code in pendingRequest and starts the next activity through
 * dispatchActivityResult. onResultReceived then acts on that code: code 1 passes a successful
 * result back to this activity's caller and finishes, code 2 takes the calculated due date and
 * starts pregnancy registration with it. pendingRequest is written to the saved state so it
 * survives recreation, screen texts come from a remote-config object, and the overridden getters
 * and defaultScreenInfo supply fixed tracking values.
 */
package com.zennezo.ui;

import android.accounts.AccountManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.R;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.abtest.WelcomeScreenContent;
import com.zennezo.ui.view.WheelDatePicker;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.DueDateUtils;

import java.util.Calendar;

import app.consent.util.IntentActions;
import app.tracking4.ScreenSourceContext;
import app.tracking4.TrackingManager;
import app.util3.FormatUtils;

public class IntroActivity extends AccountAuthenticatorActivity implements View.OnClickListener {

    /**
     * Prefixed with the class name so the key does not collide with other entries in the
     * saved-state bundle.
     */
    public static final String REQUEST_CODE_KEY = IntroActivity.class.getName() + ".REQUEST_CODE";

    public View continueButton;
    public View continueAltButton;
    public TextView dontKnowDateView;
    public TextView loginView;
    public View alreadyParentButton;
    public View ttcButton;
    public WheelDatePicker datePicker;
    public View loadingView;

    public @Nullable WelcomeScreenContent abTest;
    /**
     * 0 means nothing is pending; 1 is used for login and every registration start, 2 for the
     * due-date calculator.
     */
    public int pendingRequest = 0;

    @Override
    public final void onResultReceived(int requestCode, int resultCode, Intent data) {
        // Cleared before the switch, so any result, including a cancelled one or an unknown code,
        // leaves no request pending.
        pendingRequest = 0;
        switch (requestCode) {
            case 1: {
                // A result other than RESULT_OK leaves the welcome screen open for another choice.
                if (resultCode == RESULT_OK) {
                    // Pass the result on to the caller
                    result = data.getExtras();
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            }
            case 2: {
                if (resultCode == RESULT_OK) {
                    TrackingManager tracker = getTracker();
                    tracker.dispatchEvent(null, "Calculated", tracker.buildScreenParams("Initial_registration", "Due_date_calculator"));
                    // Long.MIN_VALUE is returned when the extra is missing, the same value the
                    // trying-to-conceive branch passes as its date.
                    long dueDate = data.getLongExtra(IntentActions.EXTRA_DATE_MILLIS, Long.MIN_VALUE);
                    // Registration after the calculator uses code 1, so its successful result goes
                    // through the case above and finishes this screen.
                    pendingRequest = 1;
                    dispatchActivityResult(pendingRequest, RegisterActivity.createIntent(this, ContentCategory.PREGNANCY, dueDate, abTest.getAdditionalTactic()));
                }
                break;
            }
        }
    }

    public final boolean isNotFinishing() {
        return !isFinishing();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login) {
            pendingRequest = 1;
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.putExtra(AccountManager.KEY_ACCOUNT_NAME, (String) null);
            dispatchActivityResult(pendingRequest, loginIntent);
        } else if (id == R.id.continue_with_due_date_button || id == R.id.continue_with_due_date_alt_button) {
            TrackingManager tracker = getTracker();
            tracker.dispatchEvent(null, "Entered", tracker.buildScreenParams("Initial_registration", "Welcome"));
            // The continue button and its alternate both start pregnancy registration with the
            // date currently selected on the picker.
            long dueDate = datePicker.getDate();
            pendingRequest = 1;
            dispatchActivityResult(pendingRequest, RegisterActivity.createIntent(this, ContentCategory.PREGNANCY, dueDate, abTest.getAdditionalTactic()));
        } else if (id == R.id.dontknow_due_date) {
            TrackingManager tracker = getTracker();
            tracker.dispatchEvent(null, "Dont_know_due_date_tap", tracker.buildScreenParams("Initial_registration", "Welcome"));
            pendingRequest = 2;
            Intent calcIntent = new Intent(this, CalculatorActivity.class);
            CalculatorActivity.setupIntent(calcIntent, "Initial_registration", "registration", abTest.getAdditionalTactic(), false);
            dispatchActivityResult(pendingRequest, calcIntent);
        } else if (id == R.id.already_parent_button) {
            TrackingManager tracker = getTracker();
            tracker.dispatchEvent(null, "Already_a_parent_tap", tracker.buildScreenParams("Initial_registration", "Welcome"));
            pendingRequest = 1;
            // Parenting registration passes the current time as its date instead of a picked one.
            dispatchActivityResult(pendingRequest, RegisterActivity.createIntent(this, ContentCategory.PARENTING, System.currentTimeMillis(), abTest.getAdditionalTactic()));
        } else if (id == R.id.ttc_reg_button) {
            TrackingManager tracker = getTracker();
            tracker.dispatchEvent(null, "TTC_reg_tap", tracker.buildScreenParams("Initial_registration", "Welcome"));
            pendingRequest = 1;
            dispatchActivityResult(pendingRequest, RegisterActivity.createIntent(this, ContentCategory.TTC, Long.MIN_VALUE, abTest.getAdditionalTactic()));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, hence before
        // super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        continueButton = findViewById(R.id.continue_with_due_date_button);
        continueAltButton = findViewById(R.id.continue_with_due_date_alt_button);
        dontKnowDateView = findViewById(R.id.dontknow_due_date);
        loginView = findViewById(R.id.login);
        datePicker = findViewById(R.id.date_picker);
        loadingView = findViewById(R.id.loading);

        alreadyParentButton = findViewById(R.id.already_parent_button);
        ttcButton = findViewById(R.id.ttc_reg_button);

        View detailView = findViewById(R.id.title);
        CellUtils.setupDetailsAppearance(detailView);

        if (savedInstanceState == null) {
            // range[0] and range[1] are the start and end millis the picker is limited to.
            long[] range = DueDateUtils.getDateRangeMillis(0, 273);
            // When setDateRange returns true, the picker's current year, month and day are applied
            // again through setSelectedDate.
            if (datePicker.setDateRange(range[0], range[1])) {
                datePicker.setSelectedDate(datePicker.selectedYear, datePicker.selectedMonth, datePicker.selectedDay);
            }

            Calendar cal = Calendar.getInstance();
            // Adding to DAY_OF_YEAR carries over into month and year, so the default selection can
            // fall in the next calendar year.
            cal.add(Calendar.DAY_OF_YEAR, 224);

            datePicker.setSelectedDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

            datePicker.updateAdapters();
        } else {
            // On recreation the picker setup above is skipped and only the pending request code is
            // restored, keeping 0 when the key is absent.
            pendingRequest = savedInstanceState.getInt(REQUEST_CODE_KEY, pendingRequest);
        }

        // Register event listeners
        loginView.setOnClickListener(this);
        dontKnowDateView.setOnClickListener(this);
        alreadyParentButton.setOnClickListener(this);
        ttcButton.setOnClickListener(this);

        // The two continue buttons are null-checked because a layout may lack either one; the
        // other views are used without checks.
        if (continueAltButton != null) {
            continueAltButton.setOnClickListener(this);
        }
        if (continueButton != null) {
            continueButton.setOnClickListener(this);
        }

        // The welcome screen's remote-config texts (title, description, pregnancy button) and its
        // additional tactic, as WelcomeStagePickerActivity reads them.
        // onClick and handleActivityResult read abTest.branch, so abTest has to be non-null once
        // onCreate has finished.
        abTest = RemoteConfigReader.getRegistrationStagePickerWelcome(this);

        // TextUtils.isEmpty is true for null as well as "", so a missing or blank remote text
        // hides its view.
        TextView textView = findViewById(R.id.intro_message);
        String message = abTest.getTitle();
        textView.setText(message);
        textView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);

        textView = findViewById(R.id.intro_submessage);
        message = abTest.getDescription();
        textView.setText(message);
        textView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);

        // instanceof is false for a null view, so this also covers a layout without the main
        // continue button.
        if (continueButton instanceof TextView) {
            ((TextView) continueButton).setText(abTest.getPregnancyCTA());
        }

        // The alternate button's drawable is tinted white and set back on the same view.
        if (continueAltButton instanceof ImageView) {
            ImageView chevronView = (ImageView) continueAltButton;
            Drawable chevron = chevronView.getDrawable();
            CommonUtils.tintDrawable(chevron, Color.WHITE);
            chevronView.setImageDrawable(chevron);
        }

        loginView.setEnabled(true);
        dontKnowDateView.setEnabled(true);
        if (continueButton != null) {
            continueButton.setEnabled(true);
        }
        if (continueAltButton != null) {
            continueAltButton.setEnabled(true);
        }
        alreadyParentButton.setEnabled(true);
        ttcButton.setEnabled(true);

        // INVISIBLE hides the loading view but keeps its space in the layout, unlike GONE.
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a result that arrives after recreation still be matched to the request that was
        // pending.
        outState.putInt(REQUEST_CODE_KEY, pendingRequest);
    }

    @NonNull
    @Override
    public final String getLabel() {
        return "YOUR_TRACKING_ID";
    }

    @NonNull
    @Override
    public final String getDescription() {
        return "Initial_registration";
    }

    @NonNull
    @Override
    public final String getSubtitle() {
        return "Welcome";
    }

    @NonNull
    @Override
    public final String getLink() {
        return "welcome";
    }

    @NonNull
    @Override
    public final String getImageUrl() {
        return "registration";
    }

    @Nullable
    @Override
    public final ScreenSourceContext defaultScreenInfo() {
        // abTest is checked for null here because this can be read before onCreate has assigned
        // it.
        ScreenSourceContext params = new ScreenSourceContext(0);

        params.subSource = "initial_registration";
        // The tactic combines a fixed name with the theme name chosen from the current dark-mode
        // state.
        params.tactic = FormatUtils.joinNonEmptyStrings("welcome_duedate_picker",
                TrackingManager.themeName(CommonUtils.isDarkMode(this)));
        params.section = "initial_registration";
        params.pageType = "reg_flow";
        params.pageId = "welcome_screen_due_date_picker";
        // A/B Test Branch information
        params.formId = abTest != null ? abTest.getAdditionalTactic() : null;
        // Page Section
        params.formPage = "welcome_screen";

        return params;
    }

    @Override
    public final void onFirstScreenTracked() {
        // The first screen tracking sends a screen view and a registration form impression; later
        // ones only send the page view below.
        TrackingManager tracker = getTracker();
        tracker.trackScreenView(this, "Initial_registration", "Welcome", null);
        tracker.trackFormImpression(this, "registration");
    }

    @Override
    public final void onScreenTracked() {
        getTracker().trackScreenViewPage(this);
    }
}
