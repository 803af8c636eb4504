package com.zennezo.ui.fragment;

/**
 * Adds nothing to its superclass; it has no members of its own.
 */
public class BlankFragment extends androidx.fragment.app.z_2 {
}
