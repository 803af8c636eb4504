/*
 * Keeps one running best VideoSource: each add compares the candidate with the current best using
 * the shared comparator, and reset forgets it.
 */
package com.zennezo.utils;

public final class HighestSourceSelector implements SourceSelector {

    public static final VideoSource EMPTY_SOURCE = new VideoSource(
            Integer.MAX_VALUE,
            Integer.MAX_VALUE,
            Integer.MAX_VALUE,
            Double.MAX_VALUE,
            Integer.MAX_VALUE,
            "");

    public VideoSource best;

    @Override
    public void add(VideoSource source) {
        VideoSource currentBest = this.best;
        if (currentBest == null) {
            currentBest = EMPTY_SOURCE;
        }
        // With no best yet, the candidate is compared against EMPTY_SOURCE; >= lets a tie replace
        // the current best.
        if (CustomTabWrapper.VIDEO_SOURCE_COMPARATOR.compare(source, currentBest) >= 0) {
            this.best = source;
        }
    }

    @Override
    public VideoSource getSource() {
        VideoSource r = best;
        return r != EMPTY_SOURCE ? r : null;
    }

    @Override
    public void reset() {
        this.best = null;
    }
}
