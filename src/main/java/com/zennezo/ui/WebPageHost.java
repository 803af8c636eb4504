package com.zennezo.ui;

/**
 * Marker interface.
 */
public interface WebPageHost {}
