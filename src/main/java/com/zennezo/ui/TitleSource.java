/*
 * Single-method contract for objects that supply a title string.
 */
package com.zennezo.ui;

public interface TitleSource {
    String getTitle2();
}
