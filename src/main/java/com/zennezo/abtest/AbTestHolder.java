package com.zennezo.abtest;

/**
 * record starts out null until someone assigns it.
 */
public final class AbTestHolder {
    public com.zennezo.abtest.AbTestRecord record;
}
