/*
 * Supplies the title and message text for the ad debug dialog.
 */
package com.zennezo.ad;

public interface AdsDebugInfoHolder {

    String getShortDebugInfo();

    String getLongDebugInfo();
}
