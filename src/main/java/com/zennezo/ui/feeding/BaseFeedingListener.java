package com.zennezo.ui.feeding;

/**
 * The host of the tracker's screens (TrackerActivity, through FeedingListener and
 * FeedingScreenListener); the feeding fragments require one.
 */
public interface BaseFeedingListener extends Host2 {
}
