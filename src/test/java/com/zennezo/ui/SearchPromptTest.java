/*
 * Checks that the search prompt lists trending keywords fetched from the local backend server and
 * returns a tapped keyword as its result. A backend is started on a fresh temporary folder before
 * each test and stopped after it. The test builds the prompt, then repeatedly runs the app's
 * pending scheduled jobs and drains the main looper until a row reading "sleep" appears. It then
 * clicks that row. `runScheduledJobs` plays the system's part by starting each pending job in its
 * service, and `find` searches the view tree for the keyword.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/**
 * The search prompt: it lists the trending keywords from the services host, and a tapped keyword
 * is handed back to the screen that asked, as the query to search.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPromptTest {
    /**
     * JUnit creates a new folder before each test and deletes it afterwards, so each backend
     * starts with an empty root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
    }

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void aTrendingKeywordIsHandedBackAsTheQuery() throws Exception {
        // `setup()` drives the activity through create, start and resume, so its list view exists
        // when looked up.
        SearchPromptActivity prompt = Robolectric.buildActivity(SearchPromptActivity.class).setup().get();
        View list = prompt.findViewById(android.R.id.list);

        View sleep = null;
        // Gives the keywords up to 20 seconds of wall-clock time to arrive.
        long end = System.currentTimeMillis() + 20000;
        // Each pass runs any scheduled jobs, runs the main looper's queued work, then sleeps 50 ms
        // so background threads can progress; the loop stops at the first exact match or at the
        // deadline.
        while ((sleep = find(list, "sleep")) == null && System.currentTimeMillis() < end) {
            runScheduledJobs(prompt);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("no trending keywords", sleep);

        ((View) sleep.getParent()).performClick();
        // Runs the work the click posted, so the activity's finish and result are set before they
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prompt.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(prompt).getResultCode());
        assertEquals("sleep", shadowOf(prompt).getResultIntent().getStringExtra(SearchPromptActivity.TEXT_KEY));
    }

    /** The system's part: the commands that the app scheduled run in their job service. */
    @SuppressWarnings("unchecked")
    private static void runScheduledJobs(Context context) throws Exception {
        // Pending jobs are read on each call, so jobs the app schedules between passes are picked
        // up on the next pass.
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : js.getAllPendingJobs()) {
            // `JobParameters` has no public constructor here, so it is built by reflection and
            // given the job's id and both extras bundles.
            JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class);
            ReflectionHelpers.setField(params, "jobId", job.getId());
            ReflectionHelpers.setField(params, "extras", job.getExtras());
            ReflectionHelpers.setField(params, "transientExtras", job.getTransientExtras());
            // Cancelling before running removes the job from the pending list, so a later pass
            // does not start it again unless the app schedules it anew.
            js.cancel(job.getId());
            // Builds the job's service class by name and calls `onStartJob` directly; its return
            // value is ignored, and nothing waits for the job to finish.
            Robolectric.setupService((Class<? extends JobService>) Class.forName(job.getService().getClassName()))
                    .onStartJob(params);
        }
    }

    /**
     * Depth-first search in child order; it returns the first `TextView` whose whole text equals
     * the given string, so "sleeping" would not match "sleep", and it returns null when nothing
     * matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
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
