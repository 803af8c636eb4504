/*
 * Callbacks a memory-record settings screen sends to its host; onUnsupportedMemoryRecord may
 * receive null, the others a non-null record.
 */
package com.zennezo.ui.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.MemoryRecord;

public interface MemoryRecordSettingsHost {

    void onMemoryRecordConfirmed(@NonNull MemoryRecord memoryRecord);
    void onMemoryRecordRemoved(@NonNull MemoryRecord memoryRecord);
    void onUnsupportedMemoryRecord(@Nullable MemoryRecord memoryRecord);
    void onHealingModeDisabled(@NonNull MemoryRecord memoryRecord);
}
