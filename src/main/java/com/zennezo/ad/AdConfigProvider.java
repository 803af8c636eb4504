/*
 * Contract for producing an AdConfig from an int state and a caller-supplied helper of type T.
 */
package com.zennezo.ad;

public interface AdConfigProvider<T> {

    AdConfig getAdConfig(int state, T adUtils);

}
