/*
 * Contract for a web ad view bridge. It takes a command delegate, an error handler and a
 * page-finished observer, and receives updates for visibility, property changes and consent
 * status.
 */
package web.bridge;

import app.callbacks3.PageFinishedListener;

import org.jetbrains.annotations.NotNull;

public interface MraidBridge {
    void setMraidDelegate(CommandProcessor commandProcessor);

    void setErrorHandler(@NotNull WebErrorListener webViewErrorListener);

    void notifyPropertiesChange(boolean rewardedVideo);

    void setWebViewObserver(PageFinishedListener onPageFinishedListener);

    void setAdVisibility(boolean visible);

    void setConsentStatus(boolean status, String str, String appId, String vendorId, String ifa);
}
