/*
 * Lets a component register and unregister listeners that receive new intents, each returning a
 * boolean from onNewIntent.
 */
package com.zennezo.ui.fragment;

import android.content.Intent;

public interface OnNewIntentCallbackProvider {

    void registerOnNewIntentCallbackListener(OnNewIntentCallbackListener listener);

    void unregisterOnNewIntentCallbackListener(OnNewIntentCallbackListener listener);

    interface OnNewIntentCallbackListener {

        boolean onNewIntent(final Intent intent);
    }
}
