/*
 * Declares no members; implementing it adds only the type itself.
 */
package com.zennezo.ui.fragment;

public interface MarkerInterface {
}
