/*
 * Holds a process-wide atomic counter shared through one static field.
 */
package com.zennezo.utils;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class IdGenerator {
    public static final AtomicInteger counter = new AtomicInteger(0);
}
