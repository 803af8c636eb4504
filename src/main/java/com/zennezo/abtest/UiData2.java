package com.zennezo.abtest;

/**
 * Wraps one immutable enabled flag. Two instances are equal exactly when their flags match, and
 * the hash is the flag's Boolean hash.
 */
public final class UiData2 {
    public final boolean isEnabled;
    public UiData2(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UiData2)) return false;
        UiData2 uiData2 = (UiData2) o;
        return isEnabled == uiData2.isEnabled;
    }
    public int hashCode() {
        return Boolean.hashCode(isEnabled);
    }
    public String toString() {
        return "UiData(isEnabled=" + this.isEnabled + ")";
    }
}
