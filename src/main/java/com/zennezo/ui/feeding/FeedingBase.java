package com.zennezo.ui.feeding;

/**
 * Abstract and empty; declares nothing beyond ApiBridge.
 */
public abstract class FeedingBase implements ApiBridge {
}
