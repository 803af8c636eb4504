/*
 * Wraps another Outcome and forwards every getter and refresh to it. super(null) leaves the
 * inherited fields empty, and the final overrides keep subclasses from bypassing the delegate.
 */
package com.zennezo.utils;

public abstract class DelegatingOutcome extends Outcome {
    public final Outcome delegate;

    public DelegatingOutcome(Outcome delegate) {
        super(null);
        this.delegate = delegate;
    }

    @Override
    public final Object getValue() {
        return delegate.getValue();
    }

    @Override
    public final Exception getException() {
        return delegate.getException();
    }

    @Override
    public final String getMessage() {
        return delegate.getMessage();
    }

    @Override
    public final int getCode() {
        return delegate.getCode();
    }

    @Override
    public final void refresh() {
        delegate.refresh();
    }
}
