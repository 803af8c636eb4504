// Stand-in for the consent SDK's GPP field encoder (outside code under a changed name, not served):
// a section field's value as a fixed-width bit string. Only the member the app's copy of the SDK's
// GPP code calls.
package com.lansano.otpublishers.headless.gpp;

public final class b_2 {

    private b_2() {
    }

    /**
     * The lowest {@code bits} bits of {@code value}, most significant first: (1, 6) gives "000001",
     * (2, 2) gives "10".
     */
    public static String a(int value, int bits) {
        StringBuilder builder = new StringBuilder(bits);
        for (int i = bits - 1; i >= 0; i--) {
            builder.append(((value >>> i) & 1) == 0 ? '0' : '1');
        }
        return builder.toString();
    }
}
