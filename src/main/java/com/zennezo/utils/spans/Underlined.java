/*
 * Lets a span tell SpanUnderlineDecorator whether to underline it.
 */
package com.zennezo.utils.spans;

public interface Underlined {
    boolean isUnderlineEnabled();
}
