/*
 * Callback that receives a progress value given as a percentage.
 */
package com.zennezo.utils;

public interface IntListener {
    void onProgress(int percentage);
}
