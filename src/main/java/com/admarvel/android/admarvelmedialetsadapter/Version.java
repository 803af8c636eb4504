package com.admarvel.android.admarvelmedialetsadapter;

/**
 * This class is used to retrieve the current version of the AdMarvel Adapter of Prisadex.
 * This class contains one {@link String} field: ADAPTER_VERSION.
 *
 */
class Version {

	/**
	 * The version of the AdMarvel Adapter of Prisadex component.
	 */
	static String ADAPTER_VERSION = "1.9.9"; 
}
