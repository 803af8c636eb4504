/*
 * Marker interface that adds nothing to BaseFeedingListener.
 */
package com.zennezo.ui.feeding;

public interface FeedingScreenListener extends BaseFeedingListener {
}
