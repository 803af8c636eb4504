/*
 * Runs a parent's sign-up end to end under Robolectric against a local backend, then checks the
 * deals that the home screens show. signUpAndRestart drives the stage picker, the registration
 * form, the push opt-in and the permission result. It then starts the launcher activity and builds
 * the MainActivity that it asks for, and ParentingBabyTrackerTest reuses it. The tests poll with
 * waitFor, which advances the main looper in 100 ms steps until a condition holds or 20 s of wall
 * time pass. A deals row is read by flattening its visible texts into one bar-separated string
 * with texts.
 */
package com.zennezo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.qualalia.view.R;
import com.zennezo.abtest.FirebaseABProvider;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.RegisterActivity;
import com.zennezo.ui.StartupActivity;
import com.zennezo.ui.WelcomeStagePickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** A parent's home feed shows the daily deals row with the backend's current deals. */
@RunWith(RobolectricTestRunner.class)
public class ParentingDailyDealsTest {
    /**
     * Gives each test's backend an empty folder of its own.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The one Application of the test run, used to address the launcher intent and to read the
     * intents it starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so stopBackend can finish whichever main screen a test built.
     */
    private MainActivity main;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        host.Host.connect(app);
    }

    @After
    public void stopBackend() {
        if (main != null) {
            main.finish(); // its feed's loaders finish late
        }
        BackendServer.stopRunning();
    }

    @Test
    public void theHomeFeedShowsTodaysDeals() throws Exception {
        // The default sign-up passes no birthday, so the date picker steps are skipped.
        main = signUpAndRestart();
        host.Host.shown(main); // on screen, as on a phone: the carousels measure what she sees
        // Waits until the feed fragment is current and its adapter holds the recommended products,
        // the data the deals module binds.
        waitFor(() -> main.getCurrentFragment() instanceof ParentingFeedFragment
                && ((ParentingFeedFragment) main.getCurrentFragment()).feedAdapter != null
                && ((ParentingFeedFragment) main.getCurrentFragment()).feedAdapter.recommendedProducts != null);
        ParentingFeedFragment home = (ParentingFeedFragment) main.getCurrentFragment();
        RecyclerView feed = home.recyclerView;
        // A one-slot array, because the lambda below can only write through an effectively final
        // holder.
        RecyclerView.ViewHolder[] module = new RecyclerView.ViewHolder[1];
        waitFor(() -> { // the feed's later rows may still come in above it
            int row = 0;
            while (feed.getAdapter().getItemViewType(row) != 8) { // the commerce module
                row++;
            }
            // Scrolling the row into view makes the recycler create its holder;
            // findViewHolderForAdapterPosition stays null for rows not laid out, which keeps the
            // wait going.
            feed.scrollToPosition(row);
            return (module[0] = feed.findViewHolderForAdapterPosition(row)) != null;
        });
        // An extra second of looper time lets the module's carousel bind its tiles before the
        // texts are read.
        idle(1000);
        StringBuilder shown = new StringBuilder();
        // Appends each visible TextView's text followed by '|', depth first, so the checks below
        // can match runs of neighbouring labels as one substring.
        texts(module[0].itemView, shown);
        // The backend's current deals, best discount first; the expired one is not among them.
        assertTrue(shown.toString(), shown.indexOf("Daily deals|") >= 0);
        // The tile: the retailer, the product's name, the price to pay, the original price (struck through) and the discount.
        assertTrue(shown.toString(), shown.indexOf("|Sample Store|Convertible car seat|$149.99|$199.99|25% off|Shop at Sample Store|") >= 0);
        // An "Expired" anywhere in the module fails the test, and the message prints the whole
        // collected string.
        assertTrue(shown.toString(), shown.indexOf("Expired") < 0);
    }

    @Test
    public void thePregnantHomesDealsTabHoldsTodaysDeals() throws Exception {
        // A pregnant user due in 200 days is signed up through RecapBannerTest instead of this
        // file's parent flow.
        com.zennezo.recap.RecapBannerTest.signUpPregnantDueIn(200);
        // Starting from a launcher intent lets StartupActivity choose the next screen; Robolectric
        // only records that intent, so it is built into MainActivity by hand.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        // The deals tab's carousel: the backend's three current deals, then "Shop all deals".
        waitFor(() -> main.getCurrentFragment() instanceof PregnancySummaryFragment
                && ((PregnancySummaryFragment) main.getCurrentFragment()).adapter != null
                && ((PregnancySummaryFragment) main.getCurrentFragment()).adapter.recommendedList != null);
        // recommendedList is expected to hold just the three deals.
        assertEquals(3, ((PregnancySummaryFragment) main.getCurrentFragment()).adapter.recommendedList.size());
    }

    /**
     * Depth-first walk over the view tree. A TextView's text is added only when isShown holds,
     * which needs the view and all its ancestors visible, so children of a hidden group add
     * nothing even though they are still visited.
     */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('|');
        }
        // The loop condition doubles as the type check, so a non-group view runs zero iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** A new parent signs up from the stage picker; the app's next start opens the main screen. */
    public static MainActivity signUpAndRestart() throws Exception {
        // A null birthday leaves the form's date picker untouched.
        return signUpAndRestart(null);
    }

    /** As {@link #signUpAndRestart()}, picking her baby's birthday (MM/dd/yyyy, as typed in the form's date picker). */
    public static MainActivity signUpAndRestart(String born) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Her sign-up without the registration steps that the server's values turn on (postal address, offers).
        FirebaseRemoteConfig.getInstance().setRemoteValues(Map.of(FirebaseABProvider.RC_KEY_POSTAL_ADDRESS_CAPTURE, 0,
                FirebaseABProvider.RC_KEY_REG_LEADDGEN_OFFERS_CONTENT_JSON, "{}"));
        WelcomeStagePickerActivity picker = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        picker.findViewById(R.id.parent_btn).performClick();
        // The picker starts registration for a result; that intent is taken from the shadow and
        // built into a real RegisterActivity.
        Intent signUp = shadowOf(picker).getNextStartedActivityForResult().intent;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, signUp).setup().get();
        // The birthday is entered by opening the birth row, switching the Material date picker to
        // text input, typing the date and confirming. Short idles let each dialog step settle, and
        // the picker is found by a fixed tag in the first fragment's child manager.
        if (born != null) {
            idle(500);
            register.findViewById(R.id.birth_parenting_row).performClick();
            idle(200);
            android.app.Dialog dates = ((androidx.fragment.app.DialogFragment) register.getSupportFragmentManager().getFragments().get(0)
                    .getChildFragmentManager().findFragmentByTag("I9.d")).getDialog();
            // The header toggle swaps the calendar for a text field, so the date can be typed
            // instead of tapped.
            dates.findViewById(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick();
            idle(100);
            ((TextInputLayout) dates.findViewById(com.google.android.material.R.id.mtrl_picker_text_input_date)).getEditText().setText(born);
            idle(100);
            dates.findViewById(com.google.android.material.R.id.confirm_button).performClick();
        }
        // type() unwraps a TextInputLayout to its EditText, so these ids may name either kind of
        // field.
        type(register, R.id.name_edit, "new.user@example.com");
        type(register, R.id.zip_code, "10001");
        idle(2000);
        // Continue is pressed only once it is visible and Host.stateFilled reports the form's
        // state as filled.
        waitFor(() -> register.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE && host.Host.stateFilled(register));
        register.findViewById(R.id.continue_button).performClick();
        waitFor(() -> register.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PushOptInFragment);
        // Clicking the opt-in title leads to a permission request, read just below; Robolectric
        // shows no system prompt, so the test answers it as granted itself.
        register.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.title).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(register).getLastRequestedPermission();
        register.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The sign-up counts as done once registration finishes with RESULT_OK.
        waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // A second launch from the launcher intent acts as the restart, and StartupActivity must
        // now route to MainActivity, as the assertion checks.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        // Two seconds of looper time let the main screen's first loads begin before the caller
        // starts waiting on them.
        idle(2000);
        return main;
    }

    /**
     * Sets the text directly, without key events, on either a plain TextView or the EditText
     * inside a TextInputLayout.
     */
    private static void type(Activity activity, int id, String text) {
        View field = activity.findViewById(id);
        TextView edit = field instanceof TextInputLayout ? ((TextInputLayout) field).getEditText() : (TextView) field;
        edit.setText(text);
    }

    /**
     * Advances the main looper's clock in 100 ms steps, with a 20 ms real sleep between them so
     * other threads can post work. Time rounds up: idle(250) runs three steps, at 0, 100 and 200.
     */
    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * The condition is tested first, so one already true costs no looper time. Otherwise the 20 s
     * wall-clock deadline is checked before each 100 ms looper step, and a timeout fails with
     * "timed out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
