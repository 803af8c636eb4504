/*
 * Marker type that adds no members to ContentActionListener.
 */
package com.zennezo.ui.fragment;

public interface FormPageContract extends ContentActionListener {
}
