// Stand-in for the Amazon Publisher Services / Mobile Ads SDK (com.amazon.device.ads, not served): the targeting
// that goes with a banner request.
package com.amazon.device.ads;

import java.util.HashMap;
import java.util.Map;

public final class AdTargetingOptions {
    private int age = -1;
    private final Map<String, String> advancedOptions = new HashMap<>();

    public AdTargetingOptions setAge(int age) {
        this.age = age;
        return this;
    }

    public AdTargetingOptions setAdvancedOption(String key, String value) {
        advancedOptions.put(key, value);
        return this;
    }
}
