/*
 * Runs every profile step's state check on one background thread, then posts the results to the
 * main thread for the manager. init must come before refresh, because refresh does nothing while
 * there is no executor, and shutdown returns the provider to that state. Each refresh builds a map
 * from step type to state and an array of the steps, with steps still to do placed before
 * completed ones. The manager is read only when delivering, so a provider detached in between
 * delivers nothing.
 */
package com.zennezo.utils.completeprofilesteps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import com.zennezo.auth.AccountInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Computes the step states off the main thread and hands the steps, those still to do first,
 * back to the manager on the main thread.
 */
public final class ContextStepsProvider extends AccountStepsProvider {

    public final Context context;
    /**
     * Bound to the main looper, so refreshState always runs on the main thread whichever thread
     * called refresh.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ExecutorService executor;

    public ContextStepsProvider(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public void init() {
        // A single thread runs refreshes one at a time in call order, so their results are posted
        // in that order.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void refresh(@NonNull final AccountInfo info) {
        // Reads the field once so the null check and the execute use the same executor.
        final ExecutorService executor = this.executor;
        if (executor == null) {
            return;
        }
        executor.execute(() -> {
            // Sized to the number of steps, since each step adds exactly one entry.
            SparseIntArray states = new SparseIntArray(CompleteProfileStepsManager.DEFAULT_STEPS.length);
            List<Step> remaining = new ArrayList<>();
            List<Step> completed = new ArrayList<>();
            for (Step step : CompleteProfileStepsManager.DEFAULT_STEPS) {
                // Only state 1 counts as done; any other value puts the step in the to-do list.
                int state = step.getState(this, info);
                states.put(step.getType(), state);
                (state == 1 ? completed : remaining).add(step);
            }
            // Keeps DEFAULT_STEPS order within each group: with steps A, B, C and only B done, the
            // array is A, C, B.
            remaining.addAll(completed);
            final Step[] steps = remaining.toArray(new Step[0]);
            handler.post(() -> {
                // Read at delivery time rather than when refresh was called, so a manager cleared
                // while the work ran gets nothing.
                CompleteProfileStepsManager manager = this.manager;
                if (manager != null) {
                    manager.refreshState(info.account, steps, states);
                }
            });
        });
    }

    @Override
    public void shutdown() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        // Drops results that are posted but not yet delivered.
        handler.removeCallbacksAndMessages(null);
    }
}
