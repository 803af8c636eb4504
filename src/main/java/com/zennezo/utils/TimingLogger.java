package com.zennezo.utils;

import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import java.util.ArrayList;

/**
 * Each split records SystemClock.elapsedRealtime(), which wall-clock changes do not affect. reset
 * adds an unnamed first split as the starting mark.
 */
public class TimingLogger {
    
    /**
     * Joins messages with newlines, with none before the first or after the last.
     */
    private static class StringBuilderConsumer implements Consumer<String> {

        private final StringBuilder builder;
        private boolean firstLine;

        public StringBuilderConsumer(@NonNull StringBuilder builder) {
            this.builder = builder;
            this.firstLine = true;
        }

        @Override
        public void accept(String message) {
            if (firstLine) {
                firstLine = false;
            } else {
                builder.append('\n');
            }
            builder.append(message);
        }
    }

    private String tag;
    private String label;
    private ArrayList<Long> splitTimes;
    private ArrayList<String> splitNames;

    
    /**
     * Create and initialize a TimingLogger object that will log using
     * the specific tag. This creates the initial "mark" for the beginning
     * of the sequence of measurements.
     *
     * @param tag  the log tag to use while logging the timings
     * @param label a string to be displayed with each log
     */
    public TimingLogger(String tag, String label) {
        reset(tag, label);
    }

    /**
     * Clear and initialize a TimingLogger object that will log using
     * the specific tag.
     *
     * @param tag  the log tag to use while logging the timings
     * @param label a string to be displayed with each log
     */
    @SuppressWarnings("WeakerAccess")
    public void reset(String tag, String label) {
        this.tag = tag;
        this.label = label;
        reset();
    }
    public void dump(@NonNull StringBuilder builder) {
        dump(new StringBuilderConsumer(builder));
    }

    /**
     * Prints each interval between consecutive splits, then the total from first to last. For
     * example, splits at 100, 150 and 230 give 50 ms, 80 ms and end, 130 ms. With only the initial
     * split the total is 0.
     */
    public void dump(@NonNull Consumer<String> consumer) {
        consumer.accept(label + ": begin");
        // Index 0 always exists because reset adds a split; its null name is never printed.
        long first = splitTimes.get(0);
        long now = first;
        for (int i = 1; i < splitTimes.size(); i++) {
            now = splitTimes.get(i);
            String split = splitNames.get(i);
            long prev = splitTimes.get(i - 1);
            consumer.accept(label + ":      " + (now - prev) + " ms, " + split);
        }
        consumer.accept(label + ": end, " + (now - first) + " ms");
    }

    /**
     * Clear and initialize a TimingLogger object that will log using
     * the tag and label that was specified previously, either via
     * the constructor or a call to reset(tag, label).
     */
    public void reset() {
        // The lists are created on the first reset from the constructor; later resets clear them.
        if (splitTimes == null) {
            splitTimes = new ArrayList<>();
            splitNames = new ArrayList<>();
        } else {
            splitTimes.clear();
            splitNames.clear();
        }
        addSplit(null);
    }

    /**
     * Add a split for a named interval to the TimingLogger.
     *
     */
    public void addSplit(String splitName) {
        long now = SystemClock.elapsedRealtime();
        splitTimes.add(now);
        splitNames.add(splitName);
    }

    /**
     * Dumps the timings to the log using Log.d().
     */
    public void dumpToLog() {
        Log.d(tag, label + ": begin");
        final long first = splitTimes.get(0);
        long now = first;
        for (int i = 1; i < splitTimes.size(); i++) {
            now = splitTimes.get(i);
            final String split = splitNames.get(i);
            final long prev = splitTimes.get(i-1);
            Log.d(tag, label + ":      " + (now - prev) + " ms, " + split);
        }
        Log.d(tag, label + ": end, " + (now - first) + " ms");
    }
}
