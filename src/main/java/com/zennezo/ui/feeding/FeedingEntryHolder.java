package com.zennezo.ui.feeding;

import app.activity.Activity2;
import com.zennezo.feeding.datablocks.SnapshotsBlock;

/**
 * Holds one feeding entry: it is saved, then read back as a SnapshotsBlock (null when nothing was saved), then cleared.
 */
public interface FeedingEntryHolder {
    void saveEntry(Activity2 activity);

    SnapshotsBlock getEntry();

    void clear();
}
