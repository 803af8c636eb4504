package com.zennezo.ui;

/**
 * Simple marker interface.
 */
public interface ContentMarker {}
