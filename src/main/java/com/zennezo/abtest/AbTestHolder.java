package com.zennezo.abtest;

/**
 * pregnancyFeed starts out null until someone assigns it.
 */
public final class AbTestHolder {
    public com.zennezo.abtest.AbTestRecord pregnancyFeed;
}
