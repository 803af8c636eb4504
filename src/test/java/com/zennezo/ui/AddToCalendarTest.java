/*
 * Signs a pregnant user up and stores the test-and-screening content by running the app's
 * scheduled jobs through the host. It then opens an article and taps its calendar menu item. An
 * outside calendar activity is registered for the insert intent so the article has a taker to
 * start. The started intent must carry the insert action, the article's title and the start of its
 * description. The article controller is kept so the teardown runs out its lifecycle before the
 * backend stops.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.MenuItem;

import com.zennezo.recap.RecapBannerTest;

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

import java.io.OutputStream;
import java.io.PrintStream;

import backend.BackendServer;
import host.Host;

/**
 * A test-and-screening article, once the content sync has stored the tests and screenings: its "Add to calendar" item
 * hands the test to the device's calendar app as a new event.
 */
@RunWith(RobolectricTestRunner.class)
public class AddToCalendarTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ArticleActivity> article;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
    }

    @After
    public void stopBackend() {
        if (article != null) {
            article.pause().stop().destroy();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void theTestGoesToTheCalendar() throws Exception {
        // Due in 140 days; RecapBannerTest's whole sign-up is reused.
        RecapBannerTest.signUpPregnantDueIn(140);
        // The device's calendar app (another program), which takes new events.
        Intent insert = new Intent(Intent.ACTION_INSERT).setDataAndType(CalendarContract.Events.CONTENT_URI, "vnd.android.cursor.dir/event");
        // Registered for exactly this action, data Uri and type, so an insert built with the same
        // values resolves to this activity.
        ResolveInfo calendar = new ResolveInfo();
        calendar.activityInfo = new ActivityInfo();
        calendar.activityInfo.packageName = "com.example.calendar";
        calendar.activityInfo.name = "com.example.calendar.EditEvent";
        calendar.activityInfo.exported = true;
        calendar.activityInfo.applicationInfo = new ApplicationInfo();
        calendar.activityInfo.applicationInfo.packageName = "com.example.calendar";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(insert, calendar);
        // The content sync (the app's scheduled jobs) stores the tests and screenings.
        PrintStream quiet = new PrintStream(OutputStream.nullOutputStream());
        // Five rounds of jobs with 200 ms of idle time between them give jobs scheduled by earlier
        // jobs a chance to run. The quiet stream discards whatever the jobs print.
        for (int i = 0; i < 5; i++) {
            Host.runJobs(app, quiet);
            Host.idleFor(200);
        }

        Intent link = new Intent(app, ArticleActivity.class)
                .setData(Uri.parse("https://www.zennezo.com/pregnancy/tests-and-screenings/first-prenatal-blood-tests"));
        article = Robolectric.buildActivity(ArticleActivity.class, link).setup();
        ArticleActivity screen = article.get();
        MenuItem[] item = new MenuItem[1];
        // Each poll runs the jobs again, then looks for the item in the options menu, which is
        // null until the menu exists. The lambda can't throw checked exceptions, so a failing job
        // is rethrown as AssertionError.
        assertTrue("no add-to-calendar item", Host.waitForTimed(() -> {
            try {
                Host.runJobs(app, quiet);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return shadowOf(screen).getOptionsMenu() != null
                    && (item[0] = shadowOf(screen).getOptionsMenu().findItem(2131427469)) != null;
        }));
        // The title check confirms that the item found by that id is the calendar item before the
        // same id is clicked below.
        assertEquals("Add to calendar", item[0].getTitle().toString());
        // Empties the application's queue of starts made during sign-up and by the article, so the
        // next start read after the click is the click's own.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the earlier screens' starts
        }

        shadowOf(screen).clickMenuItem(2131427469);
        Intent event = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing went to the calendar", event);
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        // title and description are CalendarContract.Events column names, which a calendar app
        // reads as the event's fields.
        assertEquals("First prenatal blood tests", event.getStringExtra("title"));
        // The description is the failure message, so a failure shows the whole text; only its
        // opening is fixed.
        assertTrue(event.getStringExtra("description"),
                event.getStringExtra("description").startsWith("Blood type, Rh factor, iron levels and immunity are checked once."));
    }
}
