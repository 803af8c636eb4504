/*
 * Contract for the host of feeding screens. The host supplies the current child, runs Actions
 * handed to it, can close itself, and keeps registered listeners for child changes and for
 * leaving. Actions are Parcelable so they can be written to a Parcel. An OnLeaveListener receives
 * the pending action and returns a boolean.
 */
package com.zennezo.ui.feeding;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.Child;

public interface FeedingHost extends TickCallback, Host2 {
    @Nullable
    Child getChild();

    /**
     * Execute and consume external {@link Action}.
     */
    void consumeAction(@NonNull Action<?> action);

    void forceClose();

    void registerOnChildChangedListener(@NonNull OnChildChangedListener l);

    void unregisterOnChildChangedListener(@NonNull OnChildChangedListener l);

    void registerOnLeaveListener(@NonNull OnLeaveListener l);

    void unregisterOnLeaveListener(@NonNull OnLeaveListener l);

    interface OnChildChangedListener {
        void onChildChanged(@Nullable Child child);
    }

    interface OnLeaveListener {
        boolean onLeave(@NonNull Action<?> pendingAction);
    }

    interface Action<T> extends Parcelable {
        void execute(@NonNull T what);
    }
}
