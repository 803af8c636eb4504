/*
 * Callback that reports an error as a string resource id.
 */
package com.zennezo.ui.fragment;

public interface ErrorListener {

    void onError(int errorStringRes);
}
