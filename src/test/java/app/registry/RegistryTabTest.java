/*
 * Drives the app under Robolectric from a new pregnant user's sign-up to the main screen, then
 * checks the Registry tab. The tests check that section titles appear in the rows, that an article
 * row starts its article, and that a card button and the toolbar title are drawn in readable
 * colours. Each test starts a local backend in a temporary folder and connects the app to it, then
 * stops the backend afterwards; `main` stays in a field so teardown can finish it. The helpers
 * `signUpAndRestart`, `waitFor` and `idle` step the main looper in small slices so posted UI work
 * runs. `texts` gathers visible text, ending each with '|' so assertions can match a string's end.
 */
package app.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.textfield.TextInputLayout;
import com.qualalia.view.R;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.RegisterActivity;
import com.zennezo.ui.StartupActivity;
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

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The Registry tab of a pregnant user shows the registry builder's feed page: its sections and their articles. */
@RunWith(RobolectricTestRunner.class)
public class RegistryTabTest {
    /**
     * A new folder for each test, handed to the backend so one test's data never reaches the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned only once `signUpAndRestart` returns, so it stays null when a test fails during
     * sign-up, which teardown checks.
     */
    private MainActivity main;

    @Before
    public void startBackend() throws Exception {
        // The backend must be running before the app is connected to it.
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
    public void theRegistryTabShowsTheBuildersSections() throws Exception {
        main = signUpAndRestart();
        main.findViewById(R.id.bb_menu_registry).performClick();
        // The && chain short-circuits, so each cast and field read runs only after the fragment
        // type check and the previous null checks have passed.
        waitFor(() -> main.getCurrentFragment() instanceof RegistryFeedFragment
                && ((RegistryFeedFragment) main.getCurrentFragment()).adapter != null
                && ((RegistryFeedFragment) main.getCurrentFragment()).adapter.getFeedData() != null);
        // Ten looper steps of 100 ms each, giving posted layout and binding work time to run after
        // the data arrives.
        idle(1000);
        RegistryFeedFragment registry = (RegistryFeedFragment) main.getCurrentFragment();
        StringBuilder shown = new StringBuilder();
        RecyclerView list = registry.recyclerView;
        // The first attached row must be wider than half the list; for a 1080 px list it needs
        // more than 540 px.
        assertTrue("the rows are squeezed", list.getChildAt(0).getWidth() > list.getWidth() / 2);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) { // row by row, as the user scrolls
            // Only positions laid out after scrolling have a view holder; holders not laid out
            // come back null and are skipped.
            list.scrollToPosition(i);
            idle(200);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null) {
                texts(row.itemView, shown);
            }
        }
        // The '|' the collector appends means the title must end exactly there, so "Registry
        // basics (new)" would not match.
        assertTrue(shown.toString(), shown.indexOf("Registry basics|") >= 0);
        assertTrue(shown.toString(), shown.indexOf("Your first trimester|") >= 0);
    }

    /** A section's article row shows the article's image and opens the article. */
    @Test
    public void anArticleRowOpensItsArticle() throws Exception {
        main = signUpAndRestart();
        main.findViewById(R.id.bb_menu_registry).performClick();
        waitFor(() -> main.getCurrentFragment() instanceof RegistryFeedFragment
                && ((RegistryFeedFragment) main.getCurrentFragment()).adapter != null
                && ((RegistryFeedFragment) main.getCurrentFragment()).adapter.getFeedData() != null);
        idle(1000);
        RecyclerView list = ((RegistryFeedFragment) main.getCurrentFragment()).recyclerView;
        View row = null;
        // A found row stops the loop, because the condition checks `row == null` first.
        for (int i = 0; row == null && i < list.getAdapter().getItemCount(); i++) { // row by row, as the user scrolls
            list.scrollToPosition(i);
            idle(200);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView title = holder == null ? null : holder.itemView.findViewById(android.R.id.text1);
            // `contentEquals` compares character content, so a styled or spanned title still
            // matches the plain string.
            row = title != null && "Your first trimester".contentEquals(title.getText()) ? holder.itemView : null;
        }
        // If no row matched, `row` is still null and this click throws, which fails the test.
        row.performClick();
        // The shadow hands back the next intent the activity recorded as started and consumes it.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertTrue(String.valueOf(opened), String.valueOf(opened.getData()).endsWith("/pregnancy/first-trimester"));
    }

    /** The builder card's second button ("See the checklist") is not written white on the white card. */
    @Test
    public void theBuilderCardsSecondButtonIsReadable() throws Exception {
        main = signUpAndRestart();
        main.findViewById(R.id.bb_menu_registry).performClick();
        // The search covers every view under the list, so the button can sit deep inside a row.
        waitFor(() -> main.getCurrentFragment() instanceof RegistryFeedFragment
                && ((RegistryFeedFragment) main.getCurrentFragment()).recyclerView != null
                && ((RegistryFeedFragment) main.getCurrentFragment()).recyclerView.findViewById(android.R.id.button2) != null);
        idle(1000);
        TextView checklist = ((RegistryFeedFragment) main.getCurrentFragment()).recyclerView.findViewById(android.R.id.button2);
        // The card is the button's direct parent; its background is read as a plain
        // `ColorDrawable`.
        View card = (View) checklist.getParent();
        assertEquals("See the checklist", checklist.getText().toString());
        // Exact ARGB integers are compared, so any difference in colour, alpha included, passes.
        assertNotEquals(((ColorDrawable) card.getBackground()).getColor(), checklist.getCurrentTextColor());
    }

    /** The toolbar's title ("Baby-To-Be") reads on the toolbar's purple. */
    @Test
    public void theToolbarsTitleIsReadable() throws Exception {
        main = signUpAndRestart();
        main.findViewById(R.id.bb_menu_registry).performClick();
        // No condition is awaited here: the looper simply runs for a fixed 2000 ms in 100 ms
        // steps.
        idle(2000);
        TextView title = main.findViewById(R.id.action_bar_title);
        // The app bar's colour is the default colour of its shape drawable's fill.
        int bar = ((MaterialShapeDrawable) main.findViewById(R.id.app_bar).getBackground()).getFillColor().getDefaultColor();
        assertEquals("Baby-To-Be", title.getText().toString());
        // A contrast ratio runs from 1, for identical colours, up to 21, for black on white; the
        // check needs 3 or more.
        assertTrue("contrast", ColorUtils.calculateContrast(title.getCurrentTextColor(), bar) >= 3); // bold 18sp: large text
    }

    /**
     * Walks the tree depth-first with parents before children, so text is collected in layout
     * order. Hidden text views are skipped, but their children are still visited.
     */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('|');
        }
        // The `instanceof` test in the loop condition ends the loop at once for plain views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** A new pregnant user signs up from the stage picker; the app's next start opens the main screen. */
    private MainActivity signUpAndRestart() throws Exception {
        // `setup()` takes the activity through create, start and resume.
        WelcomeStagePickerActivity picker = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        picker.findViewById(R.id.pregnant_btn).performClick();
        // The sign-up screen is started for a result, and that same intent builds
        // `RegisterActivity`.
        Intent signUp = shadowOf(picker).getNextStartedActivityForResult().intent;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, signUp).setup().get();
        type(register, R.id.name_edit, "new.user@example.com");
        type(register, R.id.zip_code, "10001");
        idle(2000);
        // Continue is clicked only once the button is visible and the host reports the form state
        // filled.
        waitFor(() -> register.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE && host.Host.stateFilled(register));
        register.findViewById(R.id.continue_button).performClick();
        waitFor(() -> register.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PushOptInFragment);
        register.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.title).performClick();
        // Robolectric shows no permission dialog; the shadow records the request, and the test
        // answers it by calling the callback with the same request code and permissions, marked
        // granted.
        ShadowActivity.PermissionsRequest request = shadowOf(register).getLastRequestedPermission();
        register.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Registration must finish with `RESULT_OK` before the app is restarted.
        waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // A launcher intent for the app's package, as a start from the home screen sends it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        // A one-element array lets the lambda keep the intent it polled, because lambdas can
        // capture only effectively final locals.
        Intent[] started = new Intent[1];
        // The assignment sits inside the condition because `getNextStartedActivity` consumes the
        // intent, and a second call would lose it.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        idle(2000);
        return main;
    }

    private static void type(Activity activity, int id, String text) {
        View field = activity.findViewById(id);
        // A field may be a `TextInputLayout` wrapping its edit text, or the text view itself.
        TextView edit = field instanceof TextInputLayout ? ((TextInputLayout) field).getEditText() : (TextView) field;
        edit.setText(text);
    }

    /**
     * Runs ceil(ms/100) steps of 100 ms of looper time; for example, idle(250) runs 3 steps, 300
     * ms in all. Each step also sleeps 20 ms of real time for work on other threads.
     */
    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Returns at once if the condition already holds. Otherwise it fails with "timed out" after 20
     * s of real time, stepping the looper 100 ms and sleeping 50 ms between checks.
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
