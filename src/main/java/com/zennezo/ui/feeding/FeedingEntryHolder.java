package com.zennezo.ui.feeding;

import app.activity.Activity2;
import entries.Snapshot;

/**
 * Holds one feeding entry: it is saved, then read back as a Snapshot, then cleared.
 */
public interface FeedingEntryHolder {
    void saveEntry(Activity2 activity);

    Snapshot getEntry();

    void clear();
}
