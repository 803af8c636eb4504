/*
 * WeakBaseSnackbarCallback fixed to CustomSnackbar, so callers name only the target type.
 */
package com.zennezo.ui;

public class WeakCustomSnackbarCallback<T> extends WeakBaseSnackbarCallback<T, CustomSnackbar> {

    public WeakCustomSnackbarCallback(T resource) {
        super(resource);
    }

}
