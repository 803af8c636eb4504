/*
 * A single test on a value, answering true or false.
 */
package com.zennezo.utils;

public interface Predicate<T> {
    boolean test(T t);
}
