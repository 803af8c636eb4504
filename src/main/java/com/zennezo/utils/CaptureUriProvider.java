/*
 * Supplies the Uri a capture app writes its output to; creating it may fail with IOException.
 */
package com.zennezo.utils;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

public interface CaptureUriProvider {
    Uri createCaptureUri(Context context) throws IOException;
}
