// Stand-in for a helper of the consent SDK (not served): the string-building shortcut that the
// app's code calls. Only the members those callers use.
package com.lansano.otpublishers.headless.Internal.Helper;

public final class b_2 {

    /**
     * Appends both strings to the builder and returns its text.
     */
    public static String o(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
