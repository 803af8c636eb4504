/*
 * Declares five callbacks about a MemoryRecord; three of them also carry a string: a name, a date
 * text or a note.
 */
package com.zennezo.ui.fragment;

import app.ads2.MemoryRecord;

public interface ChildEventListener {

    void onEditMemoryRecord(MemoryRecord memory, String name);
    void onRecordUpdated(MemoryRecord memory, String dateText);
    void onRecordSelected(MemoryRecord memory, String note);
    void postRecordChange(MemoryRecord memory);
    void onRecordRemoved(MemoryRecord memory);
}
