/*
 * Drives the app through Robolectric the way a user would. A pregnant user signs up through the
 * stage picker and registration screens, the app starts from the launcher, the home feed shows the
 * recap banner, and the recap screen pages through to its share. Each test starts a backend on its
 * own temporary folder and connects the host before any screen is built, then finishes the home
 * before the backend stops. openTheWeeksRecap chains sign-up, the Remote Config switch and the
 * banner tap, and returns the intent the banner started for both tests to use. signUpPregnantDueIn
 * is public static and other test classes reuse it to create a pregnant user.
 */
package com.zennezo.recap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.qualalia.view.R;
import com.zennezo.abtest.FirebaseABProvider;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.RegisterActivity;
import com.zennezo.ui.StartupActivity;
import com.zennezo.ui.WelcomeStagePickerActivity;
import com.zennezo.ui.fragment.PregnancySummaryFragment;
import com.zennezo.ui.fragment.PushOptInFragment;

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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import backend.BackendServer;
import host.Host;

/**
 * The recap banner on a pregnant user's home, where Remote Config turns the recap on: in a milestone week with a
 * recap (week 28) the home offers the week's recap, and the banner opens the recap screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RecapBannerTest {
    /**
     * Each test gets a new, empty folder, so each backend start has its own root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The home screen built in openTheWeeksRecap. It is kept so the teardown can finish it, and it
     * stays null in a test that fails before the home is built.
     */
    private MainActivity main;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
    }

    @After
    public void stopBackend() {
        // The home is finished before the backend stops. The null check covers a test that never
        // reached the home.
        if (main != null) {
            main.finish();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void theHomeOffersTheWeeksRecapWhichOpensTheRecap() throws Exception {
        Intent recap = openTheWeeksRecap();
        // Resolving the banner's intent through the package manager checks which activity it lands
        // on, not just that some intent was started.
        assertEquals(PregnancyRecap2Activity.class.getName(),
                app.getPackageManager().resolveActivity(recap, 0).activityInfo.name);
    }

    @Test
    public void theWeeksRecapPagesThroughToItsShare() throws Exception {
        // The banner's intent is fed into a newly built recap activity, since Robolectric records
        // started activities but does not launch them.
        PregnancyRecap2Activity recap = Robolectric.buildActivity(PregnancyRecap2Activity.class, openTheWeeksRecap()).setup().get();
        Host.shown(recap);
        // The pager must hold three cards. The two Next taps below move from position 0 to
        // position 2, the last card, whose page carries Share.
        assertTrue("no cards", Host.waitFor(() -> recap.pagerAdapter.getItemCount() == 3));
        tap(recap, "Next");
        tap(recap, "Next");
        Host.shareSheet(app);
        tap(recap, "Share");
        // A lambda cannot assign a local, so it stores the started intent in this one-element
        // array for the assertions after the wait.
        Intent[] shared = new Intent[1];
        // Each poll takes the next start off the application's queue, so the wait ends on the
        // first start that is a chooser. The chooser wraps the real send intent in EXTRA_INTENT,
        // and that inner intent carries the text checked next.
        assertTrue("nothing shared", Host.waitFor(() -> (shared[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(shared[0].getAction())));
        assertEquals("My pregnancy recap: week 28",
                ((Intent) shared[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Taps the button of the recap's page now shown. */
    private static void tap(PregnancyRecap2Activity recap, String text) throws Exception {
        // Lets the previous tap's page change settle before the current page is looked up.
        Host.idle(300);
        // The cast relies on the pager's first child being the RecyclerView that holds its pages.
        // Only the view holder at the current item is searched, so a button with the same text on
        // a neighbouring page is not the one clicked.
        RecyclerView pages = (RecyclerView) recap.pager.getChildAt(0);
        // itemView is typed View, so this calls the private tree search, not the scrolling feed
        // search. If the page lacks the text, find returns null and the click fails the test with
        // a NullPointerException.
        find(pages.findViewHolderForAdapterPosition(recap.pager.getCurrentItem()).itemView, text).performClick();
    }

    /** A pregnant user in week 28 taps the home's recap banner: the intent it starts. */
    private Intent openTheWeeksRecap() throws Exception {
        // Due in 80 days: 200 days along, week 28.
        signUpPregnantDueIn(80);
        // Switched on after sign-up and before the launcher start, so the home built below is
        // created with the recap on.
        FirebaseRemoteConfig.getInstance().setRemoteValues(Map.of(FirebaseABProvider.RC_KEY_SHOW_RECAP, true));

        // The intent a launcher icon tap sends, limited to this app's package.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The startup screen picks where the signed-up user goes. Its start is caught below and
        // used to build the main screen, because Robolectric does not follow starts.
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Intent[] started = new Intent[1];
        Host.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        // The home fragment may attach after setup returns, so the wait polls until the current
        // fragment is the pregnancy summary.
        assertTrue(Host.waitFor(() -> main.getCurrentFragment() instanceof PregnancySummaryFragment));
        PregnancySummaryFragment home = (PregnancySummaryFragment) main.getCurrentFragment();
        View[] banner = new View[1];
        // Polls the home feed, scrolling it row by row, until a shown text contains the week 28
        // banner wording. The week follows from the 80-day due date above.
        assertTrue("no recap banner", Host.waitFor(() -> (banner[0] = find(home.recyclerView, "View your week 28 recap")) != null));

        // The banner row (its button closes it).
        ((View) banner[0].getParent()).performClick();
        // The click's start is read off the home's own queue and returned without launching it,
        // for each test to resolve or build.
        return shadowOf(main).getNextStartedActivity();
    }

    /** A new user who is pregnant signs up from the stage picker with her due date. */
    public static void signUpPregnantDueIn(int days) throws Exception {
        // Her sign-up without the registration steps that the server's values turn on (postal address, offers).
        FirebaseRemoteConfig.getInstance().setRemoteValues(Map.of(FirebaseABProvider.RC_KEY_POSTAL_ADDRESS_CAPTURE, 0,
                FirebaseABProvider.RC_KEY_REG_LEADDGEN_OFFERS_CONTENT_JSON, "{}"));
        // The pregnant button starts registration for a result, which is why the for-result queue
        // is read and its intent handed to a newly built RegisterActivity.
        WelcomeStagePickerActivity picker = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        picker.findViewById(R.id.pregnant_btn).performClick();
        Intent signUp = shadowOf(picker).getNextStartedActivityForResult().intent;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, signUp).setup().get();
        Host.idle(500);
        // Opens the due-date dialog, which the form fragment's child fragment manager holds under
        // the tag looked up below.
        register.findViewById(R.id.pregnancy_row).performClick();
        Host.idle(200);
        Fragment form = register.getSupportFragmentManager().getFragments().get(0);
        Dialog dates = ((DialogFragment) form.getChildFragmentManager().findFragmentByTag("I9.d")).getDialog();
        // Today plus the given days. Calendar.add carries over into later months and years, so a
        // due date past the year's end is still correct.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_YEAR, days);
        // Switches the Material date picker from its calendar to its text entry, so the date can
        // be typed instead of tapped.
        dates.findViewById(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick();
        Host.idle(100);
        TextInputLayout entry = dates.findViewById(com.google.android.material.R.id.mtrl_picker_text_input_date);
        // Locale.US keeps the MM/dd/yyyy text fixed whatever the default locale is.
        entry.getEditText().setText(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(due.getTime()));
        Host.idle(100);
        dates.findViewById(com.google.android.material.R.id.confirm_button).performClick();
        Host.idle(200);
        ((TextView) register.findViewById(R.id.name_edit)).setText("new.user@example.com");
        ((TextInputLayout) register.findViewById(R.id.zip_code)).getEditText().setText("10001");
        // Two seconds of idle time let the form react to the typed email and zip code before the
        // continue check.
        Host.idle(2000);
        // Sign-up goes on only once the continue button is visible and the host judges the form's
        // state filled. Otherwise the assertion fails rather than clicking a hidden button.
        assertTrue(Host.waitFor(() -> register.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE && host.Host.stateFilled(register)));
        register.findViewById(R.id.continue_button).performClick();
        Host.waitFor(() -> register.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PushOptInFragment);
        register.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.title).performClick();
        // Tapping the opt-in title asks for a permission, which Robolectric only records. The
        // grant is delivered by hand so registration can go on to finish.
        ShadowActivity.PermissionsRequest request = shadowOf(register).getLastRequestedPermission();
        register.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Host.waitFor(register::isFinishing);
        // The finished registration must report RESULT_OK, the check that sign-up completed.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
    }

    /** The shown view (scrolling the feed through) whose text is [text], or null. */
    public static View find(RecyclerView feed, String text) {
        // Each position is scrolled to in turn, because a RecyclerView only holds views for rows
        // on screen. An empty adapter returns null at once.
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            feed.scrollToPosition(i);
            // scrollToPosition only asks for a layout. Measuring and laying out at the feed's
            // current size binds the rows now, so the search sees them without waiting on the
            // looper.
            feed.measure(View.MeasureSpec.makeMeasureSpec(feed.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(feed.getHeight(), View.MeasureSpec.EXACTLY));
            feed.layout(feed.getLeft(), feed.getTop(), feed.getRight(), feed.getBottom());
            // The cast picks the private View overload; without it, this method would call itself
            // forever. The whole shown tree is searched each time, not only row i.
            View found = find((View) feed, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View v, String text) {
        // Depth-first and pre-order, so a matching view wins over its later siblings. A view
        // matches when it is a shown TextView whose text contains the string; buttons are
        // TextViews, so a button's label matches too. Hidden views are skipped even when their
        // text matches.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
