/*
 * Presents another LoaderResponse as its own: its inherited fields stay empty, each getter
 * delegates to the wrapped response, and recycle clears both.
 */
package com.zennezo.utils;

import androidx.annotation.NonNull;

public class LoaderResponseWrapper<T> extends LoaderResponse<T> {
    public final LoaderResponse<T> wrapped;

    public LoaderResponseWrapper(@NonNull LoaderResponse<T> wrapped) {
        // Passing null leaves this object's own data empty; getCustomErrorCode still reaches the
        // wrapped exception through the overridden getException.
        super(null);
        this.wrapped = wrapped;
    }

    @Override
    public void recycle() {
        super.recycle();
        wrapped.recycle();
    }

    @Override
    public T getData() {
        return wrapped.getData();
    }

    @Override
    public Exception getException() {
        return wrapped.getException();
    }

    @Override
    public String getMessage() {
        return wrapped.getMessage();
    }

    @Override
    public int getResponseCode() {
        return wrapped.getResponseCode();
    }

    public LoaderResponse<T> getWrapped() {
        return wrapped;
    }
}
