/*
 * Callback for a changed text value.
 */
package com.zennezo.ui.feeding;

public interface TextListener {
    void onValueChanged(String text);
}
