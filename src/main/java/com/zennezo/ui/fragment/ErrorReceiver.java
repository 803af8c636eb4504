/*
 * Listens for ACTION_ERROR broadcasts and reports one string resource to its ErrorListener when
 * the error code is HTTP 403 and the operation type fits this receiver's errorSource: types 1 and
 * 2 for source 1, types 3 and 4 for source 2. Both cases map to error_feeding_disabled_forbidden;
 * other codes, types or sources are ignored.
 */
package com.zennezo.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennezo.R;

import app.consent.util.IntentActions;

import java.net.HttpURLConnection;

public final class ErrorReceiver extends BroadcastReceiver {

    public final int errorSource;
    public final ErrorListener listener;

    public ErrorReceiver(int errorSource, ErrorListener listener) {
        this.errorSource = errorSource;
        this.listener = listener;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (IntentActions.ACTION_ERROR.equals(action)) {
            // Missing extras default to -1, which matches no case, so such a broadcast is dropped.
            int errorCode = intent.getIntExtra("EXTRA_ERROR_CODE", -1);
            int feedingType = intent.getIntExtra("EXTRA_OPERATION_TYPE", -1);
            if (errorCode == HttpURLConnection.HTTP_FORBIDDEN) {
                int messageId = 0;
                if (errorSource == 1) {
                    switch (feedingType) {
                        case 1:
                        case 2:
                            messageId = R.string.error_feeding_disabled_forbidden;
                            break;
                    }
                }
                if (errorSource == 2) {
                    switch (feedingType) {
                        case 3:
                        case 4:
                            messageId = R.string.error_feeding_disabled_forbidden;
                            break;
                    }
                }
                // 0 marks that no case matched, so the listener is not called.
                if (messageId != 0) {
                    listener.onError(messageId);
                }
            }
        }
    }
}
