/*
 * Unchecked exception that carries only a detail message.
 */
package com.zennezo.html.parser;

public class UnsupportedTagException extends UnsupportedOperationException {
    public UnsupportedTagException(String detailMessage) {
        super(detailMessage);
    }
}
