/*
 * Runs the app's real start under Robolectric against a local backend server and checks that a row
 * of the pregnant home is reported as an element impression. Before each test, a backend starts in
 * a new empty folder and the app is connected to it. The test signs a user up, accepts consent in
 * a first MainActivity, then opens a second MainActivity and scrolls its home list until the
 * backend's stored events include the impression. After each test, the open activity is finished
 * and the server is stopped.
 */
package impression;

import static host.Host.waitForTimed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.recap.RecapBannerTest;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.StartupActivity;
import com.zennezo.ui.fragment.PregnancySummaryFragment;

import org.json.JSONArray;
import org.json.JSONException;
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
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import host.Host;

/**
 * The pregnant home's element impressions: a row that has been on screen for a second is reported to the
 * event collector as an element impression (ElementImpressionTracker, as PregnancySummaryFragment attaches it
 * to its list).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeImpressionTest {
    /**
     * Each test gets a new empty folder, so the backend's event store starts with no events.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private MainActivity main;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(tmp.getRoot());
        Host.connect(app);
        Host.playServices(app);
    }

    @After
    public void stopBackend() {
        // main stays null when the test fails before startMain returns.
        if (main != null) {
            main.finish();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void theHomesRowsOnScreenAreReportedAsElementImpressions() throws Exception {
        signUpAndAcceptAll();
        main = startMain();
        Host.shown(main);
        assertTrue(waitForTimed(() -> main.getCurrentFragment() instanceof PregnancySummaryFragment));
        RecyclerView home = ((PregnancySummaryFragment) main.getCurrentFragment()).recyclerView;
        // the week's navigation at the foot of the home, a second on screen
        assertTrue("no element impression", waitForTimed(() -> {
            // The scroll runs again on each poll, so rows added after an earlier poll still bring
            // the list to its last row.
            home.scrollToPosition(home.getAdapter().getItemCount() - 1);
            return reported("week_navigation_bottom");
        }));
    }

    /** Whether the event collector got an element impression with this description. */
    private boolean reported(String description) {
        // A match needs this shape: ue_pr holds the string
        // {"data":{"schema":".../element_impression/...","data":{"element_description":"week_navigation_bottom"}}}.
        JSONArray events = backend.store.list("events");
        for (int i = 0; i < events.length(); i++) {
            try {
                // An event without ue_pr parses as {}, so getJSONObject("data") throws and that
                // event is skipped.
                JSONObject event = new JSONObject(events.getJSONObject(i).optString("ue_pr", "{}")).getJSONObject("data");
                if (event.getString("schema").contains("/element_impression/")
                        && description.equals(event.getJSONObject("data").optString("element_description"))) {
                    return true;
                }
            } catch (JSONException e) {
                // an event of another shape
            }
        }
        return false;
    }

    /** A new pregnant user signs up and accepts all on the consent prompt of her first start. */
    private void signUpAndAcceptAll() throws Exception {
        RecapBannerTest.signUpPregnantDueIn(200);
        MainActivity first = startMain();
        assertTrue(waitForTimed(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleFor(1000);
        // The test's later startMain opens a new MainActivity after this one has handled the
        // consent prompt.
        first.finish();
    }

    private MainActivity startMain() throws Exception {
        // This intent has the same action, category and package that the launcher sends, so
        // StartupActivity runs as it would on a cold start.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        // The lambda below can't assign a local variable, so the started intent is passed out
        // through this one-element array.
        Intent[] started = new Intent[1];
        assertTrue(waitForTimed(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        // MainActivity is built from the intent that StartupActivity started, so it keeps whatever
        // extras that intent carried.
        return Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
    }
}
