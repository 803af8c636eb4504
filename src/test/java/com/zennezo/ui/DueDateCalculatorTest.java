/*
 * Checks the due date calculator by last period on its own, with no caller. The test opens the
 * date dialog, confirms the date it opens on and applies it. It then taps Done and checks the
 * result code and the due date the result carries. The main looper is idled after each click so
 * that the work each click posts has run before the next step.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zennezo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.consent.util.IntentActions;

/**
 * The due date calculator by last period: the date picked in its dialog (a week ago, as it opens)
 * gives the due date 280 days after it, which Done hands back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class DueDateCalculatorTest {

    @Test
    public void aLastPeriodGivesTheDueDate280DaysLater() {
        // Built without an intent, so the calculator runs as if opened directly.
        CalculatorActivity calculator = Robolectric.buildActivity(CalculatorActivity.class).setup().get();

        calculator.findViewById(R.id.choose_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        calculator.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The due date view is visible once a last period date has been applied.
        TextView dueDate = calculator.findViewById(R.id.due_date);
        assertEquals(View.VISIBLE, dueDate.getVisibility());
        calculator.findViewById(R.id.done).performClick();
        assertTrue(calculator.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(calculator).getResultCode());

        // The expected last period is taken after the clicks, as a week before the current moment.
        Calendar lastPeriod = Calendar.getInstance();
        lastPeriod.add(Calendar.DAY_OF_YEAR, -7);
        // Defaults to 0 when the extra is missing, which makes the day count far from 280.
        long given = shadowOf(calculator).getResultIntent().getLongExtra(IntentActions.EXTRA_DATE_MILLIS, 0);
        // The gap is divided by one day's milliseconds as a double and rounded, so a difference in
        // time of day is absorbed: 280 days is 24,192,000,000 ms.
        assertEquals(280, Math.round((given - lastPeriod.getTimeInMillis()) / (double) TimeUnit.DAYS.toMillis(1)));
    }
}
