/*
 * Exposes an optional tracking subsource string for implementers to supply.
 */
package com.zennezo.tracking.snowplow

interface SnowPlowTrackingParams {
    val trackingSubsource: String?
}
