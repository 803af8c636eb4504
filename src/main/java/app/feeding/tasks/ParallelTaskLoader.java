/*
 * Runs every feed task at once on a shared four-thread pool and gathers what they return into a
 * ResultHolder. Each finished task either stores its video or records an error code, and the
 * loader waits until every submitted task has reported. Any exception while submitting or waiting
 * replaces the whole result with a 500 outcome.
 */
package app.feeding.tasks;

import android.content.Context;
import android.util.SparseIntArray;

import app.widget.NamedThreadFactory;
import app.collections.ActivityRegistry;
import app.build.ResultLoader;
import concurrency.CallableWrapper;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.utils.Outcome;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ParallelTaskLoader extends ResultLoader {

    /**
     * Static, so all loaders share these four threads and at most four tasks run at a time across
     * them.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(4,
            new NamedThreadFactory(2));

    public final FeedingCallable[] tasks;

    public ParallelTaskLoader(Context context, FeedingCallable[] tasks) {
        super(context);
        this.tasks = tasks;
    }

    @Override
    public Object loadInBackground() {
        try {
            var completionService = new ExecutorCompletionService<TaskResult>(executor);
            List<Callable<TaskResult>> calls = new ArrayList<>(tasks.length);

            Arrays.stream(tasks).map(callable -> new CallableWrapper(callable, 7)).forEach(calls::add);
            for (var call : calls) {
                completionService.submit(call);
            }

            // Counting down from the submission count makes take() consume each completed call
            // exactly once; a null result still counts toward n.
            var n = calls.size();
            var results = new ActivityRegistry(null);
            var errorCodes = new SparseIntArray();
            // Results and error codes are keyed by each task's index
            while (n > 0) {
                var result = completionService.take().get();
                if (result != null) {
                    var value = result.value;
                    var index = result.index;
                    if (value != null) {
                        results.put(index, value);
                    } else {
                        // Errors that are not CommandExecutionException default to 3; for example,
                        // a task at index 2 failing with IllegalStateException yields errorCodes
                        // {2: 3}.
                        var errorCode = 3;
                        var error = result.error;
                        if (error instanceof CommandExecutionException) {
                            errorCode = ((CommandExecutionException) error).errorCode;
                        }
                        errorCodes.put(index, errorCode);
                    }
                }
                --n;
            }
            return new Outcome(new ResultHolder(results, errorCodes));
        } catch (Exception e) {
            return new Outcome(500, e, null);
        }
    }
}
