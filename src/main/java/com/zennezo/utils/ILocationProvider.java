package com.zennezo.utils;

import android.location.Location;

/**
 * Source of the current location for code that need not know how it is obtained.
 */
public interface ILocationProvider {
	/**
	 * @return the current location
	 */
	Location getLocation();
}
