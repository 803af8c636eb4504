package com.zennezo.net;

import app.dispatch5.DispatchRunnable;

import app.widget.NamedThreadFactory;

import android.app.job.JobParameters;
import android.app.job.JobService;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs scheduled jobs on a shared thread pool.
 */
public class ExecutorJobSchedulerService extends JobService {
    public static final String COMMAND_EXTRA =
            ExecutorJobSchedulerService.class.getName() + ".COMMAND";

    public static final String ACTION_EXTRA =
            ExecutorJobSchedulerService.class.getName() + ".ACTION";

    /**
     * Grows past 10 threads only once the 128-slot queue is full. Extra threads idle out after 1
     * second. With 128 threads busy and a full queue, execute throws the default rejection.
     */
    public static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(10,
            128, 1L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(128),
            new NamedThreadFactory(1));

    @Override
    public final boolean onStartJob(JobParameters jobParameters) {
        EXECUTOR.execute(new DispatchRunnable(
                11, this, jobParameters));
        // True keeps the job active until jobFinished is called for these parameters.
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters jobParameters) {
        // The job is not rescheduled when stopped.
        return false;
    }
}
