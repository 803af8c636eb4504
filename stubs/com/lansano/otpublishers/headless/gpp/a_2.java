// Stand-in for the consent SDK's GPP section encoder (outside code under a changed name, not
// served): a section's bit string as GPP text. Only the member the app's copy of the SDK's GPP code
// calls.
package com.lansano.otpublishers.headless.gpp;

public final class a_2 {

    private static final String ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    private a_2() {
    }

    /**
     * The bit string ('0'/'1' characters) padded with zeros to whole groups of six bits, each group
     * written as one character of the URL-safe base64 alphabet: "000001" gives "B".
     */
    public static String a(String bits) {
        StringBuilder builder = new StringBuilder((bits.length() + 5) / 6);
        for (int start = 0; start < bits.length(); start += 6) {
            int group = 0;
            for (int i = start; i < start + 6; i++) {
                group <<= 1;
                if (i < bits.length() && bits.charAt(i) == '1') {
                    group |= 1;
                }
            }
            builder.append(ALPHABET.charAt(group));
        }
        return builder.toString();
    }
}
