/*
 * A bare loading flag for lists where no scroll listener tracks loading.
 */
package com.zennezo.ui.fragment;

public final class LoadingState implements LoadingListener {
    public boolean loading;

    @Override
    public final void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public final boolean isLoading() {
        return this.loading;
    }
}
