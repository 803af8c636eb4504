/*
 * Callbacks for banner visibility, banner error state and preference center configuration changes.
 */
package app.consent3;

import app.consent4.ConsentConfig;
import app.consent4.ErrorResult;

public interface ConsentCallbacks2 {

    void onBannerVisibilityChanged(boolean isShown);
    void onBannerStateChanged(ErrorResult error);
    void onPreferenceCenterStateChanged(ConsentConfig config);
}
