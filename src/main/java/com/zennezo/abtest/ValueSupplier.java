/*
 * Declares three untyped accessors for a first, second and third value.
 */
package com.zennezo.abtest;

public interface ValueSupplier {
    Object getFirst();

    Object getSecond();

    Object getThird();
}
