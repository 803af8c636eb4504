/*
 * Runs one path for a new pregnant user from start to end. She signs up and accepts the first
 * home's dialog. On a second home she answers "Tired" on the survey card and, through the survey
 * screen, creates a username and password. Then the home is restarted, and the test waits until
 * the last ad request's AdMob network extras hold "mood" set to "tired". Each test gets its own
 * backend over its own temporary folder. The `main` field holds the current home so teardown can
 * finish it.
 */
package com.zennezo.ui.fragment;

import static host.Host.waitForTimed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.PlainAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.qualalia.view.R;
import com.zennezo.abtest.FirebaseABProvider;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.RegisterActivity;
import com.zennezo.ui.SettingsAuthorizationActivity;
import com.zennezo.ui.SettingsCreateAccountActivity;
import com.zennezo.ui.StartupActivity;
import com.zennezo.ui.SurveyActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.feed.ui.SurveyViewHolder;
import backend.BackendServer;
import host.Host;

/**
 * Survey-based ad targeting: the answer that a pregnant user gives on her home's survey card comes back from the
 * survey service as ad targeting ("mood"), which the app keeps for a day and sends with her next ad requests.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyAdTargetingTest {
    /**
     * TemporaryFolder makes a fresh directory for each test and deletes it afterwards, so no
     * backend data carries over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the most recent home. startMain results are stored here so the teardown finishes the
     * last one built.
     */
    private MainActivity main;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
        Host.playServices(app);
    }

    @After
    public void stopBackend() {
        // main stays null if a test fails before any home is built; the guard keeps teardown from
        // throwing, so the backend still stops.
        if (main != null) {
            main.finish();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void aSurveyAnswerTargetsHerNextAds() throws Exception {
        // The pregnancy-survey flag is set in Remote Config before sign-up and before any home
        // starts, so every home built later reads it as on.
        FirebaseRemoteConfig.getInstance().setRemoteValues(Map.of(FirebaseABProvider.RC_KEY_MY_PREGNANCY_SURVEY_ENABLED, true));
        signUpAndAcceptAll();
        main = startMain();
        View[] card = new View[1];
        // waitForTimed polls surveyCard until it returns a view. The one-element array carries the
        // result out, because a lambda can only capture effectively final locals.
        assertTrue("no survey card", waitForTimed(() -> (card[0] = surveyCard()) != null));
        // click taps every text view in the card whose text is exactly "Tired"; button1 is then
        // the card's submit.
        click(card[0], "Tired");
        card[0].findViewById(android.R.id.button1).performClick();
        // The card starts the survey screen for a result. Robolectric does not launch started
        // activities, so the test builds it from the recorded intent.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, opened.intent).setup().get();
        // The survey screen first asks a user who signed up with her e-mail only for a username and password.
        Intent[] next = new Intent[1];
        // Drains started activities, skipping any others, until one names
        // SettingsAuthorizationActivity; next[0] keeps that intent for building the screen.
        assertTrue(waitForTimed(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(SettingsAuthorizationActivity.class.getName())));
        Robolectric.buildActivity(SettingsAuthorizationActivity.class, next[0]).setup();
        // The authorization screen in turn starts the create-account form, which is taken here as
        // the next started activity.
        Activity form = Robolectric.buildActivity(SettingsCreateAccountActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        // The form's button may stay disabled while it loads, so the test waits for it to be
        // enabled before typing.
        assertTrue(waitForTimed(() -> form.findViewById(android.R.id.button1) != null
                && form.findViewById(android.R.id.button1).isEnabled()));
        ((TextView) form.findViewById(R.id.input_email_not_encrypted)).setText("newmama");
        ((TextView) form.findViewById(R.id.input_password)).setText("Secret123!");
        // Saving finishes the form. After that the survey screen shows the question, and its
        // button1 submits the answer.
        form.findViewById(android.R.id.button1).performClick();
        assertTrue(waitForTimed(form::isFinishing));
        assertTrue(waitForTimed(() -> Host.shows(survey.getWindow().getDecorView(), "How are you feeling this week?")));
        survey.findViewById(android.R.id.button1).performClick();
        assertTrue("the survey screen did not end", waitForTimed(survey::isFinishing));

        // Finishing this home and starting a new one makes the app send fresh ad requests, which
        // should now carry the survey targeting.
        main.finish();
        main = startMain();
        // Example: after "Tired" is answered, the extras map "mood" to lower-case "tired". A
        // missing request or key yields null, so the wait retries until it times out.
        assertTrue("her next ad request has no survey targeting", waitForTimed(() -> "tired".equals(targeting("mood"))));
    }

    /** The value of the key among the app's parameters of the last ad request, or null. */
    private static String targeting(String key) {
        // Each step yields null when there is no request yet or no AdMob extras bundle, so callers
        // can poll with a plain equals.
        AdRequest request = PlainAds.getLastRequest();
        Bundle params = request == null ? null : request.getNetworkExtrasBundle(AdMobAdapter.class);
        return params == null ? null : params.getString(key);
    }

    /** The home's survey card once it shows its question and answers, scrolled to; else null. */
    private View surveyCard() {
        // Only the pregnancy summary fragment holds the feed searched here. Any other current
        // fragment gives null, so the caller's poll retries.
        if (!(main.getCurrentFragment() instanceof PregnancySummaryFragment)) {
            return null;
        }
        RecyclerView feed = ((PregnancySummaryFragment) main.getCurrentFragment()).recyclerView;
        // RecyclerView binds only rows near its viewport. So each position is scrolled to, and a
        // measure and layout pass is run by hand, before findViewHolderForAdapterPosition can
        // return that row's holder.
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            feed.scrollToPosition(i);
            feed.measure(View.MeasureSpec.makeMeasureSpec(feed.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(feed.getHeight(), View.MeasureSpec.EXACTLY));
            feed.layout(feed.getLeft(), feed.getTop(), feed.getRight(), feed.getBottom());
            RecyclerView.ViewHolder row = feed.findViewHolderForAdapterPosition(i);
            // A survey holder counts only once "Tired" shows, which means its answers have been
            // drawn.
            if (row instanceof SurveyViewHolder && Host.shows(row.itemView, "Tired")) {
                return row.itemView;
            }
        }
        return null;
    }

    /**
     * Recursive, and it does not stop at the first match: every matching text view in the subtree
     * is clicked.
     */
    private static void click(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                click(((ViewGroup) v).getChildAt(i), text);
            }
        }
    }

    /**
     * Signs up as pregnant with an e-mail and ZIP code. She grants the push permission from the
     * opt-in page. Then a first home is opened and its AlertDialog's positive button is pressed,
     * and that home is finished before the test builds its own.
     */
    private void signUpAndAcceptAll() throws Exception {
        WelcomeStagePickerActivity picker = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        picker.findViewById(R.id.pregnant_btn).performClick();
        Intent signUp = shadowOf(picker).getNextStartedActivityForResult().intent;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, signUp).setup().get();
        Host.type(register, R.id.name_edit, "new.user@example.com");
        Host.type(register, R.id.zip_code, "10001");
        Host.idleFor(2000);
        // The 2 s idle lets the typed fields be processed. Continue is tapped only once it is
        // visible and Host.stateFilled holds.
        assertTrue(waitForTimed(() -> register.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE && host.Host.stateFilled(register)));
        register.findViewById(R.id.continue_button).performClick();
        // Continue moves to the push opt-in page. Its title is tapped, and the permission request
        // that follows is read back below.
        assertTrue(waitForTimed(() -> register.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PushOptInFragment));
        register.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.title).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(register).getLastRequestedPermission();
        // The grant is delivered by calling onRequestPermissionsResult directly with
        // PERMISSION_GRANTED for the exact code and permissions the activity requested.
        register.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(waitForTimed(register::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        MainActivity first = startMain();
        assertTrue(waitForTimed(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleFor(1000);
        first.finish();
    }

    /**
     * Runs the launcher intent through StartupActivity. The wait accepts only a started intent
     * naming MainActivity, skipping any others, and that intent builds the returned home.
     */
    private MainActivity startMain() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Intent[] started = new Intent[1];
        assertTrue(waitForTimed(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && MainActivity.class.getName().equals(started[0].getComponent().getClassName())));
        return Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
    }
}
