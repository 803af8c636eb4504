package com.zennezo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public final class CallbackUtils {

    /**
     * Returns callback object to communicate with the parent fragment or activity
     *
     * @param fragment Current fragment itself
     * @param callbackClass An interface of the callback object
     * @return Callback object which implements specified interface
     * @throws ClassCastException in case if no callback objects conform to the interface
     */
    @NonNull
    public static <T> T getCallback(@NonNull Fragment fragment, @NonNull Class<T> callbackClass) {
        // The parent fragment is checked before the activity, so a nested fragment reaches its
        // parent even when the activity also implements the interface. isInstance is false for
        // null, so a detached fragment falls through to the exception.
        Fragment parent = fragment.getParentFragment();
        FragmentActivity activity = fragment.getActivity();
        if (callbackClass.isInstance(parent)) {
            return callbackClass.cast(parent);
        }
        if (callbackClass.isInstance(activity)) {
            return callbackClass.cast(activity);
        }
        // The message names the parent if there is one, else the activity, which prints as "null"
        // when detached.
        throw new ClassCastException(
                String.valueOf(parent != null ? parent : activity) +
                        " must implement " + callbackClass
        );
    }

    /**
     * Returns a safe (nullable) callback object to avoid exceptions raised by getCallback().
     * The logic the same as in getCallback() method.
     *
     * @param fragment Current fragment itself
     * @param callbackClass An interface of the callback object
     * @return Callback object which implements specified interface
     */
    @Nullable
    public static <T> T getSafeCallback(@NonNull Fragment fragment,
                                        @NonNull Class<T> callbackClass) {
        // Uses the same parent-then-activity order as getCallback.
        Fragment parent = fragment.getParentFragment();
        FragmentActivity activity = fragment.getActivity();
        if (callbackClass.isInstance(parent)) {
            return callbackClass.cast(parent);
        }
        if (callbackClass.isInstance(activity)) {
            return callbackClass.cast(activity);
        }
        return null;
    }

    /**
     * Helper to unregister broadcast receivers. An exception raised when the receiver
     * is not registered is silently ignored.
     *
     * @param context Context the receiver was registered with
     * @param receiver Receiver to unregister
     */
    public static void unregisterReceiverSilent(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
            /* Receiver was not registered, silently ignore it. */
        }
    }
}
