/*
 * Marks a result bundle as failed: it stores Status.ERROR with the given HTTP status code, and the
 * context, response and body arguments are not read.
 */
package com.zennezo.net;

import android.content.Context;
import android.os.Bundle;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DefaultErrorHandler {

    public static void processHttpError(Context context,
            int status,
            Response response,
            ResponseBody body,
            Bundle result) {
        new StringBuilder().append("Error status: ").append(status);
        Status.ERROR.setStatus(result, status);
    }
}
