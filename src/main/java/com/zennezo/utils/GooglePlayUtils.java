package com.zennezo.utils;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public final class GooglePlayUtils {

	/**
	 * Checks whether or not fully functional Google Play services is available on this device.
	 *
	 * @return true if fully functional Google Play is available on this device, false if not.
	 */
	public static boolean canUseServiceSilent(Context context) {
		return GoogleApiAvailability.getInstance()
				.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
	}
}
