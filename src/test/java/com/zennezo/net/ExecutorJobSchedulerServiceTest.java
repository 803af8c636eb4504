/*
 * Checks the job service that runs the app's commands off the main thread. A command's submit call
 * only schedules a job, and Robolectric's JobScheduler keeps pending jobs without running them, so
 * the test plays the host itself: it rebuilds each job's parameters, starts the service with them,
 * and then polls the main looper until the command's result arrives as a local broadcast. A small
 * HTTP server on an ephemeral port gives the download command something real to fetch. Receivers
 * write into the shared reply field, which the assertions then read.
 */
package com.zennezo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import com.zennezo.content.commands.SaveScreeningsCommand;
import com.zennezo.net.commands.DownloadFileCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import app.bridge.status.RequestIdGenerator;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A command submitted from the app runs on the job service and reports back through a local
 * broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExecutorJobSchedulerServiceTest {
    /**
     * Gives each test a fresh directory, so a file downloaded by one test never lingers into the
     * next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by the broadcast receivers on the main looper and read after awaitReply; JUnit builds a
     * new instance for every test, so it starts as null in each one.
     */
    private Intent reply;

    private HttpServer server;

    /** A page to download, on a port of its own. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which the tests read back through
        // getAddress().getPort(). A backlog of 0 leaves the queue length at the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Any request under /page gets a 200 with the five bytes of "hello". Passing body.length
        // fixes the Content-Length, and closing the body stream ends the exchange.
        server.createContext("/page", exchange -> {
            byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for exchanges still open.
        server.stop(0);
    }

    /** Does the host's part: starts the job service with the job's parameters. */
    private void runScheduledJobs() {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        for (JobInfo job : jobs) {
            // JobParameters has no public constructor, so one is built by reflection, and only the
            // job id and transient extras are copied in, because those are the fields the service
            // reads here.
            JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class);
            ReflectionHelpers.setField(params, "jobId", job.getId());
            ReflectionHelpers.setField(params, "transientExtras", job.getTransientExtras());
            // Each job gets a newly created service instance, so no state carries over from one
            // job to the next.
            Robolectric.setupService(ExecutorJobSchedulerService.class).onStartJob(params);
            // Cancelling the job after it runs keeps a later call from starting the same job a
            // second time.
            scheduler.cancel(job.getId());
        }
    }

    /**
     * Waits up to 200 rounds of 25 ms, about 5 seconds, and stops early once a reply arrives. It
     * never fails by itself, so callers must assert that reply is not null.
     */
    private void awaitReply() throws InterruptedException {
        for (int i = 0; i < 200 && reply == null; i++) {
            Thread.sleep(25);
            // Local broadcasts are delivered through the main looper, so it has to be idled for
            // the receiver to run at all.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void submittedCommandRunsOnJobServiceAndBroadcastsItsResult() throws Exception {
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                reply = intent;
            }
        }, new IntentFilter("test.DOWNLOADED"));
        File target = new File(tmp.getRoot(), "page.txt");

        new DownloadFileCommand("http://127.0.0.1:" + server.getAddress().getPort() + "/page", target)
                .submit(context, "test.DOWNLOADED");
        // Exactly one pending job shows that submit scheduled the command instead of running it
        // inline.
        assertEquals(1, context.getSystemService(JobScheduler.class).getAllPendingJobs().size());
        runScheduledJobs();
        awaitReply();

        assertNotNull("no reply broadcast", reply);
        Bundle result = reply.getExtras();
        assertEquals(Status.SUCCESS, Status.getStatus(result));
        assertEquals(200, Status.getStatusCode(result));
        assertEquals("hello", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * The app's two kinds of jobs (ServiceCommand.submit, JobSchedulingCommand.schedule) are numbered from one
     * counter: on a first start, a command submitted while the new database's seeding jobs wait replaces none of them.
     */
    @Test
    public void aCommandSubmittedWhileTheDatabasesSeedingWaitsReplacesNoJob() throws Exception {
        // Resetting both counters to 1 mimics a cold start. Without it, counts left over from
        // earlier tests could keep the two id sequences from colliding and hide the problem.
        RequestIdGenerator.nextId.set(1); // a new process loads both classes again
        JobSchedulerSubmitter.nextJobId.set(1);
        // The first query makes the database, which schedules its seeding jobs.
        context.getContentResolver().query(SaveScreeningsCommand.SCREENINGS_URI, null, null, null, null).close();
        new DownloadFileCommand("http://127.0.0.1:" + server.getAddress().getPort() + "/page",
                new File(tmp.getRoot(), "page.txt")).submit(context, null);

        List<String> commands = new ArrayList<>();
        // JobScheduler replaces a pending job that has the same id. If both counters handed out
        // the same number, one of the two class names below would be missing from this list.
        for (JobInfo job : context.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            commands.add(job.getTransientExtras().getString(ExecutorJobSchedulerService.COMMAND_EXTRA + ".class"));
        }
        assertTrue(commands.toString(), commands.contains(SaveScreeningsCommand.class.getName()));
        assertTrue(commands.toString(), commands.contains(DownloadFileCommand.class.getName()));
    }

    @Test
    public void commandThatFailsToReadReportsTheExceptionUnderItsAction() throws Exception {
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                reply = intent;
            }
        }, new IntentFilter("test.BROKEN"));
        // The extras carry only the reply action and no command class, so reading the command
        // fails, and the service must still report that failure under the given action.
        Bundle extras = new Bundle();
        extras.putString(ExecutorJobSchedulerService.ACTION_EXTRA, "test.BROKEN");
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class);
        ReflectionHelpers.setField(params, "transientExtras", extras);

        // The job id is left at its default, because only the failure broadcast is checked.
        Robolectric.setupService(ExecutorJobSchedulerService.class).onStartJob(params);
        awaitReply();

        assertNotNull("no failure broadcast", reply);
        assertTrue(reply.getSerializableExtra(Status.EXTRA_EXCEPTION_SERIALIZABLE) instanceof Exception);
    }
}
