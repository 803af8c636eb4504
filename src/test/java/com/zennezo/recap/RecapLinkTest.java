/*
 * Opens the recap screen from pregnancy recap links for a week, a trimester and the latest recap,
 * and checks the cards it shows and the trimester card's picture share. A separate test checks the
 * auto-advance timer on its own. Each link test signs a pregnant user up, then builds
 * PregnancyRecap2Activity from a link intent. The test keeps the activity's controller so the
 * teardown pauses, stops and destroys it before the backend on the temporary folder stops. Text
 * checks go through find, a depth-first search of the shown view tree for a TextView that contains
 * the given text.
 */
package com.zennezo.recap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.qualalia.view.R;
import com.zennezo.ui.RegisterActivity;
import com.zennezo.ui.WelcomeStagePickerActivity;
import com.zennezo.ui.fragment.PushOptInFragment;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import app.dialog2.AutoAdvanceController;

import java.time.Duration;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;
import host.Host;

/**
 * A week's pregnancy recap link (wte-app://app/pregnancy-recap/week/20) for a pregnant user: the
 * recap screen loads the week's cards from the recap service and shows the first one.
 */
@RunWith(RobolectricTestRunner.class)
public class RecapLinkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The recap screen of the current test, set by each test that builds one and by open. The
     * timer test leaves it null, so the teardown skips it.
     */
    private ActivityController<PregnancyRecap2Activity> controller;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
    }

    @After
    public void stopBackend() {
        if (controller != null) {
            // Runs the screen through the rest of its lifecycle before the backend it loads from
            // stops.
            controller.pause().stop().destroy();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void aWeeksRecapLinkShowsTheWeeksCard() throws Exception {
        signUpPregnant();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wte-app://app/pregnancy-recap/week/20"))
                .setPackage(app.getPackageName());
        // The package is set so resolution considers only this app. The check proves the manifest
        // maps the week link to the recap screen.
        assertEquals(PregnancyRecap2Activity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // setClass makes the same intent explicit and keeps its data, because Robolectric builds
        // an activity from a class.
        controller = Robolectric.buildActivity(PregnancyRecap2Activity.class,
                link.setClass(app, PregnancyRecap2Activity.class)).setup();
        View screen = controller.get().getWindow().getDecorView();
        // Cards load from the recap service, so the wait polls until the week 20 card's text is
        // shown.
        assertTrue("the week's recap card did not show", Host.waitFor(() -> shows(screen, "Halfway there")));
    }

    /** A card's time runs in full when the auto advance starts on a screen that is already resumed. */
    @Test
    public void anAutoAdvanceMadeWhileResumedWaitsTheCardsTime() {
        LifecycleRegistry[] lifecycle = new LifecycleRegistry[1];
        // The owner lambda returns the registry itself. The one-element array makes this possible,
        // because a lambda can't refer to a local that is still being initialised.
        lifecycle[0] = new LifecycleRegistry(() -> lifecycle[0]);
        // The lifecycle is already RESUMED before the controller exists, which is the case this
        // test covers.
        lifecycle[0].setCurrentState(Lifecycle.State.RESUMED);
        boolean[] moved = {false};
        // The fourth callback records the advance in moved; the others return fixed values.
        new AutoAdvanceController(lifecycle[0], () -> true, () -> true,
                () -> { moved[0] = true; return Unit.INSTANCE; }, () -> Unit.INSTANCE);
        // Nine seconds of looper time must not advance the card and the tenth second must. The
        // card's time is therefore more than 9 seconds and at most 10, counted from construction.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse("the card moved on at once", moved[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("the card never moved on", moved[0]);
    }

    @Test
    public void aRecapLinkFromAnotherAppOpensTheRecap() throws Exception {
        signUpPregnant();
        // As a mail or the browser sends it: the app's link screen takes it and hands it on in the app.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wte-app://app/pregnancy-recap/week/28"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest's link screen is built by reflection from the resolved name, so the test
        // does not fix its class.
        String linkScreen = app.getPackageManager().resolveActivity(link, 0).activityInfo.name;
        Robolectric.buildActivity(Class.forName(linkScreen).asSubclass(Activity.class), link.setClassName(app, linkScreen)).setup();
        Intent[] next = new Intent[1];
        // The link screen's forwarded intent is taken from the application's queue, and it must in
        // turn resolve to the recap screen.
        assertTrue(Host.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(PregnancyRecap2Activity.class.getName(),
                app.getPackageManager().resolveActivity(next[0], 0).activityInfo.name);
        controller = Robolectric.buildActivity(PregnancyRecap2Activity.class, next[0].setClass(app, PregnancyRecap2Activity.class)).setup();
        View screen = controller.get().getWindow().getDecorView();
        assertTrue("the week's recap card did not show", Host.waitFor(() -> shows(screen, "Week 28")));
    }

    @Test
    public void aTrimestersRecapLinkShowsItsSummaryWithItsPoints() throws Exception {
        signUpPregnant();
        // open skips the resolve check and builds the recap screen straight from the link.
        View screen = open("wte-app://app/pregnancy-recap/trimester/2");
        assertTrue("the trimester's summary did not show", Host.waitFor(() -> shows(screen, "Your second trimester")));
        // Checked right after the wait: once the title shows, the trimester's point must already
        // be on screen.
        assertTrue(shows(screen, "You felt the first kicks."));
    }

    @Test
    public void aTrimestersRecapCardIsSharedAsAPicture() throws Exception {
        signUpPregnant();
        Host.shareSheet(app);
        View screen = open("wte-app://app/pregnancy-recap/trimester/2");
        assertTrue("the trimester's summary did not show", Host.waitFor(() -> shows(screen, "Your second trimester")));
        find(screen, "Share").performClick();
        Intent[] chooser = new Intent[1];
        // Reads the recap screen's own queue rather than the application's, taking starts until
        // one is a chooser.
        assertTrue("the card was not shared", Host.waitForTimed(() -> (chooser[0] = shadowOf(controller.get()).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction())));
        Intent shared = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", shared.getType());
        assertEquals("My pregnancy recap: trimester 2", shared.getStringExtra(Intent.EXTRA_TEXT));
        // EXTRA_STREAM holds a content Uri. decodeStream returns null for bytes that aren't an
        // image, so a non-null bitmap proves a picture was shared. try-with-resources closes the
        // stream.
        try (java.io.InputStream in = app.getContentResolver().openInputStream(shared.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertTrue("the shared card is not a picture", android.graphics.BitmapFactory.decodeStream(in) != null);
        }
    }

    @Test
    public void theLatestRecapLinkShowsTheWholePregnancysStory() throws Exception {
        signUpPregnant();
        View screen = open("wte-app://app/pregnancy-recap/latest");
        assertTrue("the pregnancy's story did not show", Host.waitFor(() -> shows(screen, "Your pregnancy")));
        assertTrue(shows(screen, "Days of pregnancy, all in one place."));
        // isShown checks visibility up through every parent, so all three photo views must really
        // be on screen.
        assertTrue("her two photos did not show side by side", screen.findViewById(R.id.recap_photos_pair).isShown()
                && screen.findViewById(R.id.recap_photo_first).isShown() && screen.findViewById(R.id.recap_photo_second).isShown());
    }

    /**
     * Builds the recap screen for uri without resolving it, stores its controller for the
     * teardown, and returns its root view for text searches.
     */
    private View open(String uri) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(app, PregnancyRecap2Activity.class);
        controller = Robolectric.buildActivity(PregnancyRecap2Activity.class, link).setup();
        return controller.get().getWindow().getDecorView();
    }

    /** A new user who is pregnant signs up from the stage picker. */
    private void signUpPregnant() throws Exception {
        WelcomeStagePickerActivity picker = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        picker.findViewById(R.id.pregnant_btn).performClick();
        Intent signUp = shadowOf(picker).getNextStartedActivityForResult().intent;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, signUp).setup().get();
        type(register, R.id.name_edit, "new.user@example.com");
        type(register, R.id.zip_code, "10001");
        // Two seconds of idle time let the form react to the typed fields before the continue
        // check.
        Host.idle(2000);
        assertTrue(Host.waitFor(() -> register.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE && host.Host.stateFilled(register)));
        register.findViewById(R.id.continue_button).performClick();
        Host.waitFor(() -> register.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PushOptInFragment);
        register.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.title).performClick();
        // Tapping the opt-in title asks for a permission, which Robolectric only records. Granting
        // it by hand lets registration finish with RESULT_OK.
        ShadowActivity.PermissionsRequest request = shadowOf(register).getLastRequestedPermission();
        register.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Host.waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
    }

    private static void type(Activity activity, int id, String text) {
        View field = activity.findViewById(id);
        // A field wrapped in a TextInputLayout is typed into through its inner EditText. A view
        // that is neither kind throws ClassCastException.
        EditText edit = field instanceof TextInputLayout ? ((TextInputLayout) field).getEditText() : (EditText) field;
        edit.setText(text);
    }

    private static boolean shows(View v, String text) {
        return find(v, text) != null;
    }

    private static View find(View v, String text) {
        // Matches shown TextViews by substring, searching depth-first in child order; the first
        // hit wins.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View hit = find(g.getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }
}
