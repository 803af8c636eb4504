/*
 * Binds WeakBaseSnackbarCallback to CustomSnackbar bars, leaving only the target type to choose.
 */
package com.zennezo.ui;

public class WeakSnackbarCallback<T> extends WeakBaseSnackbarCallback<T, CustomSnackbar> {

    public WeakSnackbarCallback(T resource) {
        super(resource);
    }

}
