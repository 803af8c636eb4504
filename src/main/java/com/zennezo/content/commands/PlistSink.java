/*
 * Receives the structure of a parsed property list, then writes what it gathered into a Bundle.
 */
package com.zennezo.content.commands;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

public interface PlistSink {
    void startDict();
    void endDict();
    void putValue(@Nullable String key, String value);
    void fillBundle(Context context, Bundle bundle);
}
