/*
 * Submits a command by starting ExecutorService with an explicit intent whose extras hold the
 * action string and the wrapped command, under the service's own extra keys. Execution and any
 * failure broadcast then happen inside the service.
 */
package com.zennezo.net;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.widget.RemoteIntentUtils;

public class ExecutorServiceSubmitter implements CommandSubmitter {

    @Override
    public void submit(@NonNull Context context, @NonNull ExecutorServiceCommand<?> command, @Nullable String action) {
        Intent intent = new Intent(context, ExecutorService.class);
        // The capacity of three is only a sizing hint, and two entries are put here.
        Bundle extras = new Bundle(3);
        extras.putString(ExecutorService.EXTRA_ACTION, action);
        RemoteIntentUtils.wrapParcelable(extras, ExecutorService.EXTRA_COMMAND, command);
        intent.putExtras(extras);
        context.startService(intent);
    }
}
