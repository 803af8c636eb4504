package com.zennezo.ui.fragment;

/**
 * Marks the screens that lay out a header of their own (tools, trackers, community groups,
 * promos). It declares nothing: no code calls through it.
 */
public interface HeaderProvider {
}
