/*
 * Callbacks for a screen's dismissal, vendor or purpose selection and opened links.
 */
package app.consent3;

public interface ScreenCallbacks {

    void onDismissed();
    void onVendorSelected(String vendorId);
    void onPurposeSelected(String purposeId);
    void onLinkOpened(String url);
}
