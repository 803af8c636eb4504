/*
 * A two-value status stored in a Bundle under string keys. writeToBundle puts the constant's name
 * and an int code. fromBundle reads the name back and returns ERROR when it is missing or not a
 * constant name.
 */
package app.bridge.status;

import android.os.Bundle;

public enum ResultStatus {
    SUCCESS,
    ERROR;

    public static ResultStatus fromBundle(Bundle bundle) {
        // The bundle must not be null. A missing key yields null, which goes straight to ERROR.
        String string = bundle.getString(STATUS_KEY);
        if (string != null) {
            try {
                // valueOf throws for any unknown or differently cased name, for example "success".
                // The catch turns that into ERROR.
                return valueOf(string);
            } catch (Exception unused) {
            }
        }
        return ERROR;
    }

    public final void writeToBundle(int i, Bundle bundle) {
        // The name is written exactly as declared, so fromBundle's valueOf reads it back to the
        // same constant.
        bundle.putString(STATUS_KEY, name());
        bundle.putInt(STATUS_CODE_KEY, i);
    }

    public static final String CUSTOM_ERROR_CODE_KEY;
    public static final String EXCEPTION_KEY;
    public static final String MESSAGE_KEY;
    public static final String STATUS_CODE_KEY;
    public static final String STATUS_KEY;

    static {
        // The same keys as com.zennezo.net.Status, so either enum reads what the other wrote.
        String simpleName = com.zennezo.net.Status.CLASS_NAME;
        // The first four keys join the prefix and suffix directly, with no separator.
        STATUS_KEY = simpleName + "EXTRA_STATUS";
        STATUS_CODE_KEY = simpleName + "EXTRA_STATUS_CODE";
        CUSTOM_ERROR_CODE_KEY = simpleName + "EXTRA_CUSTOM_ERROR_CODE";
        MESSAGE_KEY = simpleName + "EXTRA_MESSAGE";
        EXCEPTION_KEY = simpleName + ".EXTRA_EXCEPTION_SERIALIZABLE";
    }

}
