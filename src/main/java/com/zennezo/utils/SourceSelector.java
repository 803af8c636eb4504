/*
 * Strategy for choosing one VideoSource: add candidates, read the choice, reset.
 */
package com.zennezo.utils;

public interface SourceSelector {
    void add(VideoSource source);
    VideoSource getSource();
    void reset();
}
