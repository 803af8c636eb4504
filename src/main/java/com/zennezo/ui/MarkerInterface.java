/*
 * An empty interface: implementing it adds only the type itself.
 */
package com.zennezo.ui;

public interface MarkerInterface {
}
