package com.zennezo.ui;

/**
 * Marks the activities that host the app's menu, account and broadcast plumbing
 * ({@link BaseMenuActivity}).
 */
public interface BaseAppWidgetCommand {
}
