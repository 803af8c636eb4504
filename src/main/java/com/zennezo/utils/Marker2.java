/*
 * An empty interface that declares no methods and no constants.
 */
package com.zennezo.utils;

public interface Marker2 {
}
