/*
 * Callbacks for a list of Child entries. They cover per-entry edit, removal, selection (child may
 * be null) and named actions on a MemoryRecord, plus list updates with a state and a possibly null
 * list, refresh requests and UserState messages.
 */
package com.zennezo.ui.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.account.UserState;
import app.ads2.Child;
import app.ads2.MemoryRecord;

import java.util.ArrayList;

public interface EntryActionListener {
    void onEntryEdited(@NonNull Child child);

    void onEntryRemoved(@NonNull Child child);

    void onEntryAction(@NonNull Child child,
                       @NonNull MemoryRecord record,
                       @NonNull String action);

    void onListUpdated(int state, @Nullable ArrayList<Child> childList);

    void onEntrySelected(@Nullable Child child);

    void onRefresh();

    void postMessage(@NonNull UserState state);
}
