/*
 * Checks the survey card on a pregnant user's home against the survey responses the backend
 * stores. Each test signs her up, turns the survey flag on, launches the home and finds the card
 * by scrolling the feed by hand. submitAsMember presses the card's submit and walks the account
 * screens the survey screen opens first. Assertions read both the survey screen's current page
 * (its percentages and marked answers) and the records in the backend's store. `backend` and
 * `main` are set per test and shared by the helpers and the teardown.
 */
package com.zennezo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.qualalia.view.R;
import com.zennezo.abtest.FirebaseABProvider;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.SurveyActivity;
import com.zennezo.ui.RegisterActivity;
import com.zennezo.ui.SettingsAuthorizationActivity;
import com.zennezo.ui.SettingsCreateAccountActivity;
import com.zennezo.ui.StartupActivity;
import com.zennezo.ui.WelcomeStagePickerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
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

import app.feed.ui.SurveyViewHolder;
import com.zennezo.ui.survey.InstantAnswersUiBuilder2;
import com.zennezo.ui.survey.SurveyOption;
import com.zennezo.ui.survey.SurveyQuestion;
import backend.BackendServer;
import host.Host;

/**
 * The survey card on a pregnant user's home, where Remote Config turns the surveys on: the home asks the survey
 * service for her week's surveys and shows the first one's question with its answers; an answer chosen on the card
 * goes on to the survey screen, which saves it.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyCardTest {
    /**
     * Gives each test a fresh folder for the backend's data, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    /**
     * The handle returned by BackendServer.start. Its store lets tests read saved records such as
     * "surveyResponses" and "users" directly, without HTTP.
     */
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(tmp.getRoot());
        Host.connect(app);
    }

    @After
    public void stopBackend() {
        if (main != null) {
            main.finish();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void thePregnantHomeShowsHerWeeksSurvey() throws Exception {
        // surveyCard returns null unless a row shows both the question and "Tired", so a non-null
        // card means the question and its answers rendered.
        assertTrue("the survey card did not show her week's question",
                surveyCard(openHomeWithSurveys(), "How are you feeling this week?") != null);
    }

    @Test
    public void anAnswerOnTheCardIsSavedThroughTheSurveyScreen() throws Exception {
        View card = surveyCard(openHomeWithSurveys(), "How are you feeling this week?");
        // "Tired" is tapped before submitting, so the survey screen receives her chosen answer.
        click(card, "Tired");
        SurveyActivity survey = submitAsMember(card);

        // Then it shows the answered question; its button saves the answers.
        assertTrue(Host.waitFor(() -> shows(survey.getWindow().getDecorView(), "How are you feeling this week?")));
        // Its results count her answer (the only one: 100%) on her marked answer.
        InstantAnswersUiBuilder2 results = (InstantAnswersUiBuilder2) survey.currentPage;
        // Finds the option whose text is "Tired"; get() throws if the question has no such option,
        // which fails the test.
        SurveyOption tired = ((SurveyQuestion) results.data).options.stream().filter(o -> o.text.equals("Tired")).findFirst().get();
        // Worked case: her single answer is 1 of 1 responses, so percentOf gives 100, compared
        // with zero tolerance.
        assertEquals(100f, results.percentOf((SurveyQuestion) results.data, tired), 0f);
        // selected is keyed by option id; a non-null entry for Tired's id means her answer is
        // marked.
        assertTrue(results.answers.selected.get(tired.id) != null);
        survey.findViewById(android.R.id.button1).performClick();
        assertTrue("the survey screen did not end", Host.waitFor(survey::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(survey).getResultCode());
        // The stored responses are read only after the screen has finished with RESULT_OK, and
        // exactly one record is expected.
        JSONArray saved = backend.store.list("surveyResponses");
        assertEquals(1, saved.length());
        // Hers: the member who answered, not "anonymous".
        assertEquals(backend.store.list("users").getJSONObject(0).getString("UserId"), saved.getJSONObject(0).getString("user"));
        // Takes the first question of the stored body and its first response. Both ids are read as
        // numbers with getLong before comparing.
        JSONObject question = saved.getJSONObject(0).getJSONObject("body").getJSONArray("Questions").getJSONObject(0);
        assertEquals(1001, question.getLong("QuestionId"));
        assertEquals(3, question.getJSONArray("Responses").getJSONObject(0).getLong("AnswerId"));
    }

    @Test
    public void aBlankAnswerOnTheCardIsNotSaved() throws Exception {
        // No answer is clicked here, so the card submits a blank response.
        SurveyActivity survey = submitAsMember(surveyCard(openHomeWithSurveys(), "How are you feeling this week?"));
        assertTrue(Host.waitFor(() -> shows(survey.getWindow().getDecorView(), "How are you feeling this week?")));
        // Her question is required: a blank answer is not saved, and her survey stays to be answered.
        assertEquals(0, backend.store.list("surveyResponses").length());
    }

    @Test
    public void afterABlankSubmitHerAnswerOnTheCardIsSaved() throws Exception {
        // The same card view is reused after the survey screen returns, so this test relies on the
        // home keeping that row bound.
        View card = surveyCard(openHomeWithSurveys(), "How are you feeling this week?");
        SurveyActivity blank = submitAsMember(card);
        assertTrue(Host.waitFor(() -> shows(blank.getWindow().getDecorView(), "How are you feeling this week?")));
        // Up: her home takes the screen's state back onto the card; there she answers.
        shadowOf(blank).clickMenuItem(android.R.id.home);
        shadowOf(main).receiveResult(blank.getIntent(), shadowOf(blank).getResultCode(), shadowOf(blank).getResultIntent());
        click(card, "Tired");
        card.findViewById(android.R.id.button1).performClick();
        // The second submit opens a fresh survey screen. She already has an account by now, so the
        // test builds it directly, with no account screens.
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // Saving and marking are waited for separately. Answer id 3 is checked both in the page's
        // selected map and in the stored record.
        assertTrue("her answer was not saved", Host.waitFor(() -> backend.store.list("surveyResponses").length() == 1));
        assertTrue("her answer is not marked", Host.waitFor(() -> survey.currentPage instanceof InstantAnswersUiBuilder2
                && survey.currentPage.answers.selected.get(3L) != null));
        assertEquals(3, backend.store.list("surveyResponses").getJSONObject(0).getJSONObject("body").getJSONArray("Questions")
                .getJSONObject(0).getJSONArray("Responses").getJSONObject(0).getLong("AnswerId"));
    }

    /** The card's Submit opens the survey screen, which first asks a user who signed up with her e-mail only for a username and password. */
    private SurveyActivity submitAsMember(View card) throws Exception {
        // button1 starts SurveyActivity for a result. The target class is asserted before the
        // screen is built.
        card.findViewById(android.R.id.button1).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SurveyActivity.class.getName(), opened.intent.getComponent().getClassName());

        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, opened.intent).setup().get();
        Intent[] next = new Intent[1];
        // Skips any other started activity until one names SettingsAuthorizationActivity.
        assertTrue(Host.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(SettingsAuthorizationActivity.class.getName())));
        Robolectric.buildActivity(SettingsAuthorizationActivity.class, next[0]).setup();
        // That screen starts the create-account form. "newmama" goes into its first field and
        // "Secret123!" into the password.
        Activity form = Robolectric.buildActivity(SettingsCreateAccountActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        assertTrue(Host.waitFor(() -> form.findViewById(android.R.id.button1) != null
                && form.findViewById(android.R.id.button1).isEnabled()));
        ((TextView) form.findViewById(R.id.input_email_not_encrypted)).setText("newmama");
        ((TextView) form.findViewById(R.id.input_password)).setText("Secret123!");
        form.findViewById(android.R.id.button1).performClick();
        // Once the form finishes, the survey screen built earlier goes on and is returned for the
        // caller's checks.
        assertTrue(Host.waitFor(form::isFinishing));
        return survey;
    }

    /** A pregnant user's home where Remote Config turns the surveys on (the stand-in has no server to fetch it from). */
    private RecyclerView openHomeWithSurveys() throws Exception {
        // The flag is set after sign-up but before the launcher runs, so the home starts with
        // surveys on.
        signUpPregnant();
        FirebaseRemoteConfig.getInstance().setRemoteValues(Map.of(FirebaseABProvider.RC_KEY_MY_PREGNANCY_SURVEY_ENABLED, true));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Intent[] started = new Intent[1];
        // Takes the first activity the startup screen starts as the home.
        Host.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        // The wait ends only when the summary fragment is current and its adapter holds a survey
        // state. Before that, the feed has no card to find.
        assertTrue("no survey came", Host.waitFor(() -> main.getCurrentFragment() instanceof PregnancySummaryFragment
                && ((PregnancySummaryFragment) main.getCurrentFragment()).adapter.surveyState != null));
        return ((PregnancySummaryFragment) main.getCurrentFragment()).recyclerView;
    }

    /** The feed's survey card once it shows the question (with its answers), or null. */
    private static View surveyCard(RecyclerView feed, String question) {
        // Each position is scrolled to and laid out by hand so it gets bound. Then the attached
        // children are checked: a row counts only if its holder is a SurveyViewHolder showing both
        // the question and "Tired".
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            feed.scrollToPosition(i);
            feed.measure(View.MeasureSpec.makeMeasureSpec(feed.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(feed.getHeight(), View.MeasureSpec.EXACTLY));
            feed.layout(feed.getLeft(), feed.getTop(), feed.getRight(), feed.getBottom());
            for (int c = 0; c < feed.getChildCount(); c++) {
                View child = feed.getChildAt(c);
                if (feed.getChildViewHolder(child) instanceof SurveyViewHolder && shows(child, question) && shows(child, "Tired")) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Every exact match in the subtree is clicked, not only the first one.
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

    /** A new user who is pregnant signs up from the stage picker. */
    private void signUpPregnant() throws Exception {
        WelcomeStagePickerActivity picker = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        picker.findViewById(R.id.pregnant_btn).performClick();
        Intent signUp = shadowOf(picker).getNextStartedActivityForResult().intent;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, signUp).setup().get();
        // type writes into the inner EditText when the id names a TextInputLayout.
        type(register, R.id.name_edit, "new.user@example.com");
        type(register, R.id.zip_code, "10001");
        Host.idle(2000);
        // After a 2 s idle, Continue is tapped only once it is visible and Host.stateFilled holds
        // for the form.
        assertTrue(Host.waitFor(() -> register.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE && host.Host.stateFilled(register)));
        register.findViewById(R.id.continue_button).performClick();
        Host.waitFor(() -> register.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PushOptInFragment);
        register.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.title).performClick();
        // Tapping the opt-in title leads to a permission request. The grant is delivered by
        // calling onRequestPermissionsResult directly with PERMISSION_GRANTED.
        ShadowActivity.PermissionsRequest request = shadowOf(register).getLastRequestedPermission();
        register.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Host.waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
    }

    private static void type(Activity activity, int id, String text) {
        View field = activity.findViewById(id);
        // Any other view type under the id throws ClassCastException at the cast.
        EditText edit = field instanceof TextInputLayout ? ((TextInputLayout) field).getEditText() : (EditText) field;
        edit.setText(text);
    }

    /**
     * Matches with contains, so a longer label holding the text also counts. Only views that are
     * shown count, and the first match anywhere in the subtree returns true.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
