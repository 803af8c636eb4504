package com.lansano.otpublishers.headless.Public.DataModel;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the consent SDK's UI configuration: typefaces by font family, and whether the SDK
 * instance is handed to the app's own consent screens.
 */
public class OTConfiguration {
    private final Map<String, Typeface> typefaces = new HashMap<>();
    private final boolean syncOTUIWithBYOUIMethods = false;

    public Typeface getOtTypeFaceMap(String fontFamily) {
        return typefaces.get(fontFamily);
    }

    public boolean issSncOTUIWithBYOUIMethodsEnabled() {
        return syncOTUIWithBYOUIMethods;
    }
}
