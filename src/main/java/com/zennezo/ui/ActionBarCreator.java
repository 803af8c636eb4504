/*
 * Declares an empty interface with no methods or constants.
 */
package com.zennezo.ui;

public interface ActionBarCreator {

}
