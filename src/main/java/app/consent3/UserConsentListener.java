/*
 * Receives a consent id together with its new allowed value as a boxed Boolean.
 */
package app.consent3;

public interface UserConsentListener {

    void onUserConsentChanged(int consentId, Boolean isAllowed);
}
