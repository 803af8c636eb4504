/*
 * Holds, in final fields, a CustomSnackbar together with the string resource ids for its message
 * and its action button.
 */
package com.zennezo.ui.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.zennezo.ui.CustomSnackbar;

public final class MessageParams {

    @NonNull
    public final CustomSnackbar toast;

    @StringRes
    public final int messageResId;

    @StringRes
    public final int actionResId;

    public MessageParams(@NonNull CustomSnackbar toast, @StringRes int messageResId, @StringRes int actionResId) {
        this.toast = toast;
        this.messageResId = messageResId;
        this.actionResId = actionResId;
    }

}
