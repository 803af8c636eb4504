/*
 * Each test starts signed out. The test opens the notifications row, runs the main looper's
 * pending work, and lays out the list so that its rows exist. It checks that the baby growth row's
 * switch is on and that a symptoms row shows. Flipping the switch must then start the sign-in
 * screen. The helpers look only at direct children and throw an AssertionError when nothing
 * matches.
 */
package com.zennezo.notification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualalia.view.R;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The notification settings: the "Notifications" row opens the push notification toggles (baby
 * growth, symptoms), on by default; a signed-out user who flips one is sent to sign in first.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationPreferencesActivityTest {

    @Before
    public void signedOut() {
        // The user must be signed out for the flipped switch to lead to the sign-in screen.
        com.zennezo.consent.hardstop.HardStopConsentActivityTest.signOut();
    }

    @Test
    public void notificationsRowShowsTheTogglesAndSignedOutChangeAsksForAnAccount() throws Exception {
        NotificationPreferencesActivity activity = Robolectric.buildActivity(NotificationPreferencesActivity.class).setup().get();
        activity.findViewById(R.id.item_notification).performClick();
        // Runs the click's pending main-looper work so that the toggles' list is in place before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(android.R.id.list);
        // A fixed measure and layout make the list create its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        View babyGrowth = rowTitled(list, "Baby growth");
        View toggle = toggleOf((ViewGroup) babyGrowth);
        assertTrue(((Checkable) toggle).isChecked());
        assertNotNull(rowTitled(list, "Symptoms"));

        toggle.performClick();
        // The account check runs on the loaders' threads.
        Intent[] started = new Intent[1];
        assertTrue(host.Host.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        // The screen that is started must be the one that asks for an account.
        assertEquals("com.zennezo.ui.AnimationStubActivity", started[0].getComponent().getClassName());
    }

    private static View toggleOf(ViewGroup row) {
        // Only the row's direct children are checked; a switch nested deeper is not found.
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof Checkable) {
                return row.getChildAt(i);
            }
        }
        throw new AssertionError("no toggle");
    }

    private static View rowTitled(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(android.R.id.text1);
            // The title is matched by content, whatever CharSequence type the row's first text
            // view holds.
            if (t != null && title.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }
}
