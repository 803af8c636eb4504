package com.zennezo.ui.fragment;

import android.os.Bundle;

/**
 * A screen told when a request it started came back with no result.
 */
public interface ActivityResultReceiver {
    void onEmptyResult(int requestCode, Bundle result);
}
