package com.zennezo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.zennezo.R;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.tracking.TrackingProvider;
import com.zennezo.ui.fragment.NativeDueDateCalculatorFragment;
import com.zennezo.utils.DueDateUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.consent.util.IntentActions;

/**
 * The due date calculator: the user picks a method (last period, conception, IVF, ultrasound)
 * and a date, sees the due date that follows, and takes it back to the caller, which reads it
 * under IntentActions.EXTRA_DATE_MILLIS.
 */
public class CalculatorActivity extends BaseActivity implements NativeDueDateCalculatorFragment.Callback,
        TrackingProvider, View.OnClickListener {

    public static final String EXTRA_IS_ALLOW_PREDICT = CalculatorActivity.class.getName() + ".EXTRA_IS_ALLOW_PREDICT";
    public static final String EXTRA_TACTIC = CalculatorActivity.class.getName() + ".EXTRA_TACTIC";
    private static final String STATE_DUE_DATE = CalculatorActivity.class.getName() + ".STATE_DUE_DATE";

    public TextView dueDateView;
    public Button doneButton;
    /**
     * Long.MIN_VALUE until a date gives a due date.
     */
    public long dueDate = Long.MIN_VALUE;

    /**
     * The extras that the calculator reads: where it was opened from (for tracking), the
     * registration tactic, and whether a due date far ahead (a predicted pregnancy) is allowed.
     */
    @NonNull
    public static Intent putCalculatorArgs(@NonNull Intent intent, @Nullable String analyticsName,
                                           @Nullable String analyticsScreen, @Nullable String tactic,
                                           boolean allowPredict) {
        return intent.putExtra(IntentActions.EXTRA_ANALYTICS_NAME, analyticsName)
                .putExtra(IntentActions.EXTRA_ANALYTICS_SCREEN, analyticsScreen)
                .putExtra(EXTRA_TACTIC, tactic)
                .putExtra(EXTRA_IS_ALLOW_PREDICT, allowPredict);
    }

    @NonNull
    public static Intent setupIntent(@NonNull Intent intent, @Nullable String analyticsName,
                                     @Nullable String analyticsScreen, @Nullable String tactic,
                                     boolean allowPredict) {
        return putCalculatorArgs(intent, analyticsName, analyticsScreen, tactic, allowPredict);
    }

    @NonNull
    public static Intent fillIntent(@NonNull Intent intent, @Nullable String analyticsName,
                                    @Nullable String analyticsScreen, @Nullable String tactic,
                                    boolean allowPredict) {
        return putCalculatorArgs(intent, analyticsName, analyticsScreen, tactic, allowPredict);
    }

    /**
     * The calculator opened from a screen of a tracking section.
     */
    @NonNull
    public static Intent prepareArgs(@NonNull Intent intent, @Nullable String trackingSection,
                                     boolean allowPredict) {
        return putCalculatorArgs(intent, trackingSection, trackingSection, null, allowPredict);
    }

    /**
     * The screen-event tracker that the calculator's method controllers report to.
     */
    @NonNull
    @Override
    public TrackingManager2 getTrackingManager() {
        return TrackingManager2.getInstance(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        dueDateView = (TextView) findViewById(R.id.due_date);
        doneButton = (Button) findViewById(R.id.done);
        doneButton.setOnClickListener(this);
        if (savedInstanceState == null) {
            NativeDueDateCalculatorFragment fragment = new NativeDueDateCalculatorFragment();
            Bundle args = new Bundle();
            args.putBoolean(EXTRA_IS_ALLOW_PREDICT, getIntent().getBooleanExtra(EXTRA_IS_ALLOW_PREDICT, false));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, NativeDueDateCalculatorFragment.FRAGMENT_NAME)
                    .commit();
        } else {
            dueDate = savedInstanceState.getLong(STATE_DUE_DATE, Long.MIN_VALUE);
        }
        showDueDate();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_DUE_DATE, dueDate);
    }

    /**
     * A due date from the method's fields; Long.MIN_VALUE when they no longer give one.
     */
    @Override
    public void onDueDateChanged(long dueDateMillis, @NonNull String source) {
        dueDate = dueDateMillis;
        showDueDate();
    }

    private void showDueDate() {
        boolean known = dueDate != Long.MIN_VALUE;
        dueDateView.setVisibility(known ? View.VISIBLE : View.INVISIBLE);
        doneButton.setEnabled(known);
        if (known) {
            SimpleDateFormat format = new SimpleDateFormat(DueDateUtils.getDueDateFormat(this), Locale.getDefault());
            dueDateView.setText(getString(R.string.calculator_due_date_fmt, format.format(dueDate)));
        }
    }

    /**
     * Done: the due date goes back to the caller.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.done && dueDate != Long.MIN_VALUE) {
            setResult(RESULT_OK, new Intent().putExtra(IntentActions.EXTRA_DATE_MILLIS, dueDate));
            finish();
        }
    }
}
