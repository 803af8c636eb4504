/*
 * A Robolectric test that follows the symptom report from the pregnant home to a shared image.
 * @Before starts a local backend in a temporary folder and uses Host to connect the app, provide
 * Play services and provide a share sheet. @After finishes the kept MainActivity and then stops
 * the backend. The test signs up through RecapBannerTest and starts StartupActivity as the
 * launcher would. It builds MainActivity from the intent that StartupActivity started, finds the
 * symptoms section by scrolling the home feed, and opens the report from it. Last, it checks that
 * the share chooser wraps an ACTION_SEND whose stream decodes as a bitmap.
 */
package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.qualalia.view.R;
import com.zennezo.recap.RecapBannerTest;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.StartupActivity;
import com.zennezo.ui.fragment.PregnancySummaryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.feed.ui.SectionAdapter;
import backend.BackendServer;
import host.Host;

/**
 * The symptom report: the pregnant home's common symptoms section (the week's article lists them) opens the
 * report of her week, which she shares as a picture.
 */
@RunWith(RobolectricTestRunner.class)
public class SymptomsReportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
        Host.playServices(app);
        Host.shareSheet(app);
    }

    @After
    public void stopBackend() {
        if (main != null) {
            main.finish();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void theHomesSymptomsSectionOpensHerWeeksReportSharedAsAPicture() throws Exception {
        RecapBannerTest.signUpPregnantDueIn(140);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher intent makes StartupActivity route as it would on an app start.
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        // One-element arrays let the polling lambdas store what they find, because captured locals
        // must be effectively final.
        Intent[] started = new Intent[1];
        Host.waitForTimed(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        assertTrue(Host.waitForTimed(() -> main.getCurrentFragment() instanceof PregnancySummaryFragment));
        PregnancySummaryFragment home = (PregnancySummaryFragment) main.getCurrentFragment();
        View[] section = new View[1];
        // The feed loads asynchronously, so the search is retried until the section is bound or
        // the wait runs out.
        assertTrue("no symptoms section", Host.waitForTimed(() -> (section[0] = symptomsSection(home.recyclerView)) != null));
        assertTrue("the symptoms show no names", Host.shows(section[0], "Fatigue"));

        section[0].findViewById(R.id.symptoms_report_button).performClick();
        DialogFragment[] report = new DialogFragment[1];
        // The report is looked up by tag in the home fragment's child manager. Its view must also
        // exist before its buttons can be clicked.
        assertTrue("no symptom report", Host.waitForTimed(() -> (report[0] = (DialogFragment) home.getChildFragmentManager()
                .findFragmentByTag(PregnancySummaryFragment.DIALOG_REPORT_SYMPTOMS)) != null && report[0].getView() != null));
        View view = report[0].requireView();
        view.findViewById(android.R.id.button2).performClick();
        Intent[] chooser = new Intent[1];
        // Each poll takes one started intent off the queue, so intents that are not choosers are
        // dropped until a chooser arrives.
        assertTrue("the report was not shared", Host.waitForTimed(() -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction())));
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent shared = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        Uri picture = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // decodeStream returns null for data that is not an image, so a non-null bitmap shows that
        // the shared stream is a picture.
        try (java.io.InputStream in = app.getContentResolver().openInputStream(picture)) {
            assertNotNull("the shared report is not a picture", android.graphics.BitmapFactory.decodeStream(in));
        }
    }

    /** The home's common symptoms section, scrolled to; else null. */
    private static View symptomsSection(RecyclerView feed) {
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            feed.scrollToPosition(i);
            // Measuring and laying out at the feed's current size binds the scrolled position now,
            // without waiting for a frame.
            feed.measure(View.MeasureSpec.makeMeasureSpec(feed.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(feed.getHeight(), View.MeasureSpec.EXACTLY));
            feed.layout(feed.getLeft(), feed.getTop(), feed.getRight(), feed.getBottom());
            RecyclerView.ViewHolder row = feed.findViewHolderForAdapterPosition(i);
            // The section is found by the type of its view holder; the first match wins.
            if (row instanceof SectionAdapter) {
                return row.itemView;
            }
        }
        // Null when no position has such a holder yet; the caller keeps polling.
        return null;
    }
}
