/*
 * Lets callers set and query a single boolean loading flag.
 */
package com.zennezo.ui.fragment;

public interface LoadingListener {

    void setLoading(boolean loading);

    boolean isLoading();
}
