package com.zennezo.ui.fragment;

import app.ads2.MemoryRecord;

/**
 * Callbacks for edits to a child entry, each passing the affected memory record.
 */
public interface ChildEventListener {

    void onChildNameChanged(MemoryRecord memory, String name);
    void onChildDateChanged(MemoryRecord memory, String dateText);
    void onChildNoteChanged(MemoryRecord memory, String note);
    void onChildSelected(MemoryRecord memory);
    void onChildDeleted(MemoryRecord memory);
}
