package com.zennezo.net.commands;

import android.content.Context;
import android.content.Intent;

/**
 * A command that runs on the intent that started its service.
 */
public interface IntentCommand {
    Object execute(Context context, Intent service);
}
