/*
 * Shared callback that reports when a tip load starts or ends.
 */
package com.zennezo.ui.view;

public interface EmailTipValidatorBaseCallback {

    void onLoadingState(boolean loading);

}
