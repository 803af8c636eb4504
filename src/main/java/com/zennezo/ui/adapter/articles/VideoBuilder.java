package com.zennezo.ui.adapter.articles;

/**
 * This interface is responsible for video enabling.<p>
 */
public interface VideoBuilder {
    /**
     * Whether inline video is enabled.
     */
    boolean isInlineVideoEnabled();
    /**
     * Sets the value that isInlineVideoEnabled reports.
     */
    void setInlineVideoEnabled(boolean enabled);
}
