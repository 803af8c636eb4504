package com.zennezo.abtest;

/**
 * An immutable ad placement setting for community topics: an on flag, a first offset, a repeat
 * offset and a maximum count, with all four fields used for equality.
 */
public final class CommunityTopicsAdConfig {
    public final boolean isEnabled;
    public final int initialOffset;
    public final int offset;
    public final int maxCount;

    public CommunityTopicsAdConfig(boolean isEnabled, int initialOffset, int offset, int maxCount) {
        this.isEnabled = isEnabled;
        this.initialOffset = initialOffset;
        this.offset = offset;
        this.maxCount = maxCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than a class check, which gives the same result here because the
        // class is final.
        if (!(o instanceof CommunityTopicsAdConfig)) return false;
        CommunityTopicsAdConfig that = (CommunityTopicsAdConfig) o;
        return isEnabled == that.isEnabled &&
                initialOffset == that.initialOffset &&
                offset == that.offset &&
                maxCount == that.maxCount;
    }

    @Override
    public int hashCode() {
        // Folds the four fields with the usual 31 multiplier. For example, false with 0, 0, 0
        // gives 1237, the hash of false, times 31 cubed, which is 36851467.
        int result = Boolean.hashCode(isEnabled);
        result = 31 * result + Integer.hashCode(initialOffset);
        result = 31 * result + Integer.hashCode(offset);
        result = 31 * result + Integer.hashCode(maxCount);
        return result;
    }

    @Override
    public String toString() {
        return "CommunityTopicsAdConfig(" +
                "isEnabled=" + isEnabled +
                ", initialOffset=" + initialOffset +
                ", offset=" + offset +
                ", maxCount=" + maxCount +
                ')';
    }
}
