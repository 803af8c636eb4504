package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.qualalia.view.R;
import com.zennezo.abtest.FirebaseABProvider;

import app.consent.util.IntentActions;
import backend.BackendServer;
import host.Host;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * The journal's symptoms screen from its link: it opens for a parent with no symptom selected, and
 * shows the supporting content that Remote Config names for the screen in the parenting mode (the
 * first link of the named link list); its button opens the article's page.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalSupportContentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void theSymptomsScreenShowsItsSupportingContent() throws Exception {
        BackendServer.start(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        Host.connect(app);
        BreastfeedingTimerTest.signIn(app);
        FirebaseRemoteConfig.getInstance().setRemoteValues(Map.of(FirebaseABProvider.RC_KEY_MY_JOURNAL_SUPPORTING_CONTENT_CONFIG,
                "{\"MyJournalSupportingContent\":{\"Parenting\":[{\"ScreenId\":1,\"WidgetId\":\"reads\"}]}}"));
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/tracker/symptoms"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        View root = screen.getWindow().getDecorView();
        assertTrue(Host.shows(root, "No symptoms selected yet"));

        View card = screen.findViewById(R.id.journal_widget);
        assertTrue("no supporting content", Host.waitForTimed(() -> card.getVisibility() == View.VISIBLE));
        assertEquals("Healthy eating during pregnancy", ((TextView) card.findViewById(R.id.title)).getText().toString());
        card.findViewById(R.id.item).performClick();
        // A web page: opened as a link (in the app's article screen, or the chooser of apps that open it).
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the card opened nothing", opened);
        Intent page = opened.hasExtra(Intent.EXTRA_INTENT) ? opened.getParcelableExtra(Intent.EXTRA_INTENT) : opened;
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("/pregnancy/healthy-eating", page.getData().getPath());
    }

    /**
     * A mom-to-be saves Back pain, Headache and Hip pain: the next screen shows the reading that the shipped
     * Remote Config names for each symptom, each the first link of its link list on the backend.
     */
    @Test
    public void savedSymptomsShowTheirRelatedReading() throws Exception {
        BackendServer.start(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        Host.connect(app);
        FirebaseRemoteConfig.getInstance().fetchAndActivate(); // as the app fetches at its start
        BreastfeedingTimerTest.signIn(app, System.currentTimeMillis() + java.time.Duration.ofDays(100).toMillis());
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/tracker/symptoms"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        DiaperEntryTest.settle();
        androidx.recyclerview.widget.RecyclerView symptoms = screen.findViewById(R.id.list);
        assertTrue(Host.waitForTimed(() -> symptoms.getAdapter().getItemCount() > 0));
        for (String symptom : new String[]{"Back pain", "Headache", "Hip pain"}) {
            symptoms.layout(0, 0, 1080, 2400); // a size for its rows: the test lays out no window (as in JournalEntryTest)
            com.zennezo.recap.RecapBannerTest.find(symptoms, symptom).performClick();
            DiaperEntryTest.settle();
        }
        screen.findViewById(R.id.button_save).performClick();
        assertTrue(Host.waitFor(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && SymptomsRelatedContentActivity.class.getName().equals(next.getComponent().getClassName());
        }));
        SymptomsRelatedContentActivity related = Robolectric.buildActivity(SymptomsRelatedContentActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue("no related reading", Host.waitForTimed(() -> related.getAdapter().getItemCount() > 0));
        View list = related.findViewById(R.id.list);
        list.layout(0, 0, 1080, 2400);
        assertTrue(Host.shows(list, "A pillow between your knees eases sore hips at night."));
        assertTrue(Host.shows(list, "Gentle moves that ease an aching back."));
        assertTrue(Host.shows(list, "Rest, water and regular meals keep many headaches away."));
    }
}
