/*
 * Empty marker interface that bounds the host type parameter of BaseFeedingFragment.
 */
package com.zennezo.ui.feeding;

public interface Host2 {
}
