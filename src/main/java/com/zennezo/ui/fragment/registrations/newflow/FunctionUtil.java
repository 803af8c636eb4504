/*
 * Holds a single-method interface that takes one value and returns nothing.
 */
package com.zennezo.ui.fragment.registrations.newflow;

public final class FunctionUtil {

    @FunctionalInterface
    public interface Consumer<T> {
        void accept(T t);
    }
}
