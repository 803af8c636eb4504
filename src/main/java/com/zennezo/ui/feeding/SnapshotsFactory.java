/*
 * Declares a collector that takes activities one at a time, builds a SnapshotsBlock (possibly
 * null) from them, and can be reset with clear().
 */
package com.zennezo.ui.feeding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.feeding.activities.Activity;
import com.zennezo.feeding.datablocks.SnapshotsBlock;

public interface SnapshotsFactory {

    void addActivity(@NonNull Activity activity);

    @Nullable
    SnapshotsBlock createDataBlock();

    void clear();
}
