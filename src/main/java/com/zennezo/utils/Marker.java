/*
 * Declares no methods, so implementing it only tags a type.
 */
package com.zennezo.utils;

public interface Marker {
}
