package com.zennezo.utils;

/**
 * Offers each source to all of its selectors and takes the first selector's pick that there is,
 * starting at index first; the later ones are the fallbacks.
 */
public final class SourceSelectorsCompat implements SourceSelector {

    public final SourceSelector[] selectors;
    public final int first;

    public SourceSelectorsCompat(SourceSelector[] selectors, int first) {
        this.selectors = selectors;
        this.first = first;
    }

    @Override
    public void add(VideoSource source) {
        for (SourceSelector selector : selectors) {
            selector.add(source);
        }
    }

    /**
     * Null when no selector has a source, for example when none was added.
     */
    @Override
    public VideoSource getSource() {
        for (int i = first; i < selectors.length; i++) {
            VideoSource source = selectors[i].getSource();
            if (source != null) {
                return source;
            }
        }
        return null;
    }

    @Override
    public void reset() {
        for (SourceSelector selector : selectors) {
            selector.reset();
        }
    }
}
