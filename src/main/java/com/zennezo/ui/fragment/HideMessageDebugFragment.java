/*
 * Declares a dialog fragment with a static factory that takes a message and a static accessor that
 * reads a message from an arguments bundle.
 */
package com.zennezo.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zennezo.content.model.community.Message;

public class HideMessageDebugFragment extends DialogFragment {

    public static HideMessageDebugFragment getInstance(@NonNull Message message) {
        return new HideMessageDebugFragment();
    }

    @Nullable
    public static Message getMessage(@NonNull Bundle arguments) {
        return null;
    }
}
