package com.zennezo.utils.entryfilter;

import androidx.annotation.NonNull;

/**
 * One check on an entry, plus a message saying why that entry failed it.
 */
public interface Rule<T> {

    boolean isValid(@NonNull T entry);

    String explainError(@NonNull T entry);
}
