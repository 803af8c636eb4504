/*
 * Adds nothing to ChildEventListener; it only gives it another type name.
 */
package com.zennezo.ui.fragment;

public interface ListFragmentCallbacks extends ChildEventListener {
}
