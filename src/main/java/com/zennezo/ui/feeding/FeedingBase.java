package com.zennezo.ui.feeding;

/**
 * An action held across a confirmation dialog that acts on the tracker fragment that asked for it.
 */
public abstract class FeedingBase implements FeedingPayload {
}
