/*
 * Three registration modes, each carrying the short string key that getKey returns.
 */
package com.zennezo.ui;

public enum RegisterMode {
    PREGNANCY("preg"),
    PARENTING("parenting"),
    TTC("ttc");

    public String key;

    RegisterMode(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
