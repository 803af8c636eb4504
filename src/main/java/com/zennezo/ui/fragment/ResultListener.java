/*
 * Callback that receives an integer result together with a Bundle.
 */
package com.zennezo.ui.fragment;

import android.os.Bundle;

public interface ResultListener {
    void onResult(int result, Bundle bundle);
}
