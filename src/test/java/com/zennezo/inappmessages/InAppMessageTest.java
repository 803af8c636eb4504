/*
 * Robolectric tests of Remote Config in-app messages, each run against a local backend server.
 * Before each test the server starts and Remote Config is given a schedule with one full-screen
 * message for trying-to-conceive users. A test may rewrite that schedule string before anything
 * runs. openedFromTheThirdStart signs up a new user and then starts the main screen through the
 * launcher three times. The first two starts are taken by the privacy dialog and the private-space
 * prompt; the third opens the message screen, whose intent is returned. Each test then builds that
 * screen and checks what it shows and what its taps do.
 */
package com.zennezo.inappmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import android.app.AlertDialog;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.qualalia.view.R;
import com.zennezo.abtest.FirebaseABProvider;
import com.zennezo.ui.LinkWTEDeepLinkingActivity;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.RegisterActivity;
import com.zennezo.ui.StartupActivity;
import com.zennezo.ui.WebViewActivity;
import com.zennezo.ui.WelcomeStagePickerActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.consent.util.IntentActions;
import backend.BackendServer;
import host.Host;

/**
 * An in-app message that Remote Config schedules for trying-to-conceive users: a returning user's main screen
 * opens it full screen, and its call to action opens its link in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppMessageTest {
    /**
     * A new root folder for each test's backend store.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so the test can read the events the server has recorded.
     */
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(tmp.getRoot());
        Host.connect(app);
        // Only the schedule key is set; the message carries an empty TTC rule, so it targets the
        // trying-to-conceive stage the sign-up below picks.
        FirebaseRemoteConfig.getInstance().setRemoteValues(Map.of(FirebaseABProvider.RC_KEY_NATIVE_IN_APP_MESSAGES_SCHEDULE,
                "{\"IsEnabled\": true, \"Messages\": [{\"Id\": \"ttc-fertile-days\", \"Template\": \"fullscreen\","
                        + " \"Headline\": \"Know your fertile days\", \"Text\": \"When you are most likely to conceive.\","
                        + " \"PrimaryCTA\": {\"Text\": \"Read more\", \"Link\": \"https://www.zennezo.com/getting-pregnant/\"},"
                        + " \"Rules\": {\"StartDate\": \"2020-01-01T00:00+0000\", \"EndDate\": \"2099-12-31T23:59+0000\", \"TTC\": {}}}]}"));
    }

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void aReturningUsersMainScreenShowsTheMessageAndItsCallToActionOpensTheLink() throws Exception {
        // Robolectric only records the intent the main screen started, so the message screen is
        // built from it here.
        InAppMessageActivity message = Robolectric.buildActivity(InAppMessageActivity.class,
                openedFromTheThirdStart(InAppMessageActivity.class)).setup().get();
        TextView headline = message.findViewById(R.id.message);
        // The headline is filled in after the screen is built, so the test polls until it is both
        // shown and set.
        assertTrue("the message did not show", Host.waitForTimed(() -> headline.isShown()
                && "Know your fertile days".equals(headline.getText().toString())));
        // The call to action is the view with the id android.R.id.button1.
        TextView action = message.findViewById(android.R.id.button1);
        assertEquals("Read more", action.getText().toString());

        action.performClick();
        // The tap counts as tracked once the server's events list holds an event with the button's
        // text.
        assertTrue("the tap was not tracked", Host.waitForTimed(() -> {
            synchronized (backend.store) { // the server's thread appends to the live list
                return backend.store.list("events").toString().contains("Read more");
            }
        }));
        // its link opens in the app's web view
        Intent link = shadowOf(message).getNextStartedActivity();
        assertEquals("https://www.zennezo.com/getting-pregnant/", link.getDataString());
        // Resolving through the package manager checks that the manifest routes this https link to
        // LinkWTEDeepLinkingActivity.
        assertEquals(LinkWTEDeepLinkingActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        LinkWTEDeepLinkingActivity links = Robolectric.buildActivity(LinkWTEDeepLinkingActivity.class, link).setup().get();
        // The deep-link screen passes the page on to WebViewActivity with the URL in the
        // IntentActions.KEY_URL extra.
        Intent page = shadowOf(links).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.zennezo.com/getting-pregnant/", page.getStringExtra(IntentActions.KEY_URL));
    }

    /** The message's bullets show their titles between its text and its call to action. */
    @Test
    public void theMessageShowsItsBullets() throws Exception {
        // Reads back the schedule set in the setup and inserts a Bullets array just before the
        // PrimaryCTA key; the replace works only while that key is spelled exactly so in the setup
        // string.
        FirebaseRemoteConfig.getInstance().setRemoteValues(Map.of(FirebaseABProvider.RC_KEY_NATIVE_IN_APP_MESSAGES_SCHEDULE,
                FirebaseRemoteConfig.getInstance().getString(FirebaseABProvider.RC_KEY_NATIVE_IN_APP_MESSAGES_SCHEDULE).replace("\"PrimaryCTA\"",
                        "\"Bullets\": [{\"Title\": \"Log your period\"}, {\"Title\": \"Watch for signs\"}], \"PrimaryCTA\"")));
        InAppMessageActivity message = Robolectric.buildActivity(InAppMessageActivity.class,
                openedFromTheThirdStart(InAppMessageActivity.class)).setup().get();
        // In this template the bullets are laid out inside the cta_container view.
        View bullets = message.findViewById(R.id.cta_container);
        assertTrue("the bullets did not show", Host.waitForTimed(() -> Host.shows(bullets, "Log your period") && Host.shows(bullets, "Watch for signs")));
    }

    /** The same message as a bottom sheet over the main screen; its close view closes it. */
    @Test
    public void aBottomSheetMessageShowsOverTheMainScreenAndItsCloseViewClosesIt() throws Exception {
        // Swapping the template to "bottom_sheet" makes the third main-screen start open
        // InAppMessageBottomSheetActivity instead.
        FirebaseRemoteConfig.getInstance().setRemoteValues(Map.of(FirebaseABProvider.RC_KEY_NATIVE_IN_APP_MESSAGES_SCHEDULE,
                FirebaseRemoteConfig.getInstance().getString(FirebaseABProvider.RC_KEY_NATIVE_IN_APP_MESSAGES_SCHEDULE)
                        .replace("\"fullscreen\"", "\"bottom_sheet\"")));
        InAppMessageBottomSheetActivity sheet = Robolectric.buildActivity(InAppMessageBottomSheetActivity.class,
                openedFromTheThirdStart(InAppMessageBottomSheetActivity.class)).setup().get();
        TextView headline = sheet.findViewById(R.id.message);
        // The sheet must be laid out with a height above zero but below the window's, so it covers
        // only part of the screen.
        assertTrue("the sheet did not show", Host.waitForTimed(() -> headline.isShown()
                && "Know your fertile days".equals(headline.getText().toString())
                && sheet.findViewById(R.id.bottom_sheet).getHeight() > 0
                && sheet.findViewById(R.id.bottom_sheet).getHeight() < sheet.getWindow().getDecorView().getHeight()));
        View close = sheet.findViewById(R.id.action);
        // A visible close view with a width above zero is one that can be tapped.
        assertTrue(close.isShown() && close.getWidth() > 0);
        close.performClick();
        // One click on the close view finishes the sheet.
        assertTrue(sheet.isFinishing());
    }

    /** Signs up, and starts the main screen three times (privacy choices, private space, then the message); returns the message's intent. */
    private Intent openedFromTheThirdStart(Class<?> screen) throws Exception {
        // The launcher sends only a signed-up user to the main screen.
        signUp();
        MainActivity first = startMain();
        // the first start asks for the privacy choices
        assertTrue(Host.waitForTimed(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Finishing each start keeps its screen from carrying over into the next one.
        first.finish();

        // the next start tells her about private space (a snackbar, once)
        MainActivity second = startMain();
        // The preference defaults to true, so false means the private-space prompt has been shown.
        assertTrue(Host.waitForTimed(() -> !androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ps_prompt_enabled", true)));
        second.finish();

        MainActivity main = startMain();
        // A one-element array lets the lambda hand the matching intent out.
        Intent[] opened = new Intent[1];
        // Pulls started intents until one names the requested screen; implicit intents, which have
        // no component, and other screens are passed over.
        assertTrue("no message opened", Host.waitForTimed(() -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null
                && opened[0].getComponent() != null
                && screen.getName().equals(opened[0].getComponent().getClassName())));
        return opened[0];
    }

    /** A new user signs up from the stage picker (trying to conceive). */
    private void signUp() throws Exception {
        WelcomeStagePickerActivity picker = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        picker.findViewById(R.id.ttc_btn).performClick();
        // The picker starts the sign-up form for a result; its intent builds the form here.
        Intent signUp = shadowOf(picker).getNextStartedActivityForResult().intent;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, signUp).setup().get();
        Host.type(register, R.id.name_edit, "new.user@example.com");
        Host.type(register, R.id.zip_code, "10001");
        Host.idleFor(2000);
        // Continue is pressed only once it is visible and Host.stateFilled reports the state field
        // filled.
        assertTrue(Host.waitForTimed(() -> register.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE && host.Host.stateFilled(register)));
        register.findViewById(R.id.continue_button).performClick();
        // After Continue the push opt-in fragment takes the form's content area.
        assertTrue(Host.waitForTimed(() -> register.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PushOptInFragment));
        // Tapping the fragment's title view makes the form ask for a permission.
        register.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.title).performClick();
        // Robolectric records the request without answering it, so the test answers with one
        // granted result.
        ShadowActivity.PermissionsRequest request = shadowOf(register).getLastRequestedPermission();
        register.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The form finishes once the permission answer has been handled.
        assertTrue(Host.waitForTimed(register::isFinishing));
    }

    /** The launcher's start routes the signed-up user to the main screen. */
    private MainActivity startMain() throws Exception {
        // The same intent a home-screen launcher sends, limited to this app's package.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Intent[] started = new Intent[1];
        // StartupActivity does not show the main screen itself; the test waits for the intent it
        // starts.
        assertTrue(Host.waitForTimed(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        // The main screen is built from the exact intent StartupActivity started.
        return Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
    }
}
