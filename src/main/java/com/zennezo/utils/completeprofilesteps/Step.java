/*
 * Defines one profile-completion step: a type id and a state worked out on a worker thread from
 * the provider and the account info. Steps are equal when they have the same class and type. This
 * lets CompleteProfileStepsManager compare step arrays by content.
 */
package com.zennezo.utils.completeprofilesteps;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.core.util.ObjectsCompat;

import com.zennezo.auth.AccountInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class Step {

    /**
     * Retained only at source level.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {}

    public abstract int getType();

    @WorkerThread
    public abstract int getState(@NonNull AccountStepsProvider provider,
            @NonNull AccountInfo info);

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Subclasses of different classes never match, even with the same type.
        if (o == null || getClass() != o.getClass()) return false;
        Step step = (Step) o;
        return getType() == step.getType();
    }

    @Override
    public int hashCode() {
        // Built from the type alone, which keeps it consistent with equals.
        return ObjectsCompat.hash(getType());
    }
}
