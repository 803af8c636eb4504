/*
 * Abstract base that adds nothing to FeedingPayload.
 */
package com.zennezo.ui.feeding;

public abstract class FeedingItemBase implements FeedingPayload {
}
