/*
 * Turns broadcasts about failed community operations into a user message. Only the
 * failed-operation action with HTTP 403 is handled. The operation type must belong to this
 * receiver's page type, and then the access-error string is passed to the ErrorAction callback.
 */
package com.zennezo.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.zennezo.ZenneZoConfig;
import com.qualalia.view.R;

import java.net.HttpURLConnection;

/**
 * A broadcast receiver which only catches specific errors related to
 * {@link PageType}
 */
public class CommunityErrorBroadcastReceiver extends BroadcastReceiver {
    public enum PageType {
        GROUP,
        BOOKMARK
    }

    public interface ErrorAction {
        void onError(@StringRes int msgResId);
    }

    @NonNull
    public PageType pageType;

    @NonNull
    public ErrorAction errorAction;

    public CommunityErrorBroadcastReceiver(@NonNull PageType pageType,
                                           @NonNull ErrorAction errorAction) {
        this.pageType = pageType;
        this.errorAction = errorAction;
    }

    /**
     * GROUP reports operation types 1 and 2, and BOOKMARK reports 3 and 4. For example, BOOKMARK
     * with type 1 leaves the id at 0, so nothing is reported.
     */
    public final void showOperationError(int operationType) {
        final PageType type = pageType;
        int errorMsgId = 0;
        if (type == PageType.GROUP &&
                (operationType == 1 ||
                operationType == 2)) {
            errorMsgId = R.string.community_access_error;
        }
        if (type == PageType.BOOKMARK &&
                (operationType == 3 ||
                operationType == 4)) {
            errorMsgId = R.string.community_access_error;
        }
        if (errorMsgId != 0) {
            errorAction.onError(errorMsgId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (ZenneZoConfig.Intent.ACTION_COMMUNITY_OPERATION_FAILED.equals(action)) {
            // A missing code or type defaults to -1. A code of -1 matches no case, so such
            // broadcasts are ignored.
            int errorCode = intent.getIntExtra(
                    "EXTRA_ERROR_CODE", -1);
            int operationType = intent.getIntExtra(
                    "EXTRA_OPERATION_TYPE", -1);
            switch (errorCode) {
                case HttpURLConnection.HTTP_FORBIDDEN:
                    showOperationError(operationType);
                    break;
            }
        }
    }
}
