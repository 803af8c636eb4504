package com.zennezo.net;

import android.content.BroadcastReceiver;

/**
 * Receives result of command execution.
 */
public abstract class CommandResultReceiver extends BroadcastReceiver {
}
