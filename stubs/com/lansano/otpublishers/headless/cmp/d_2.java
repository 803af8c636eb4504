// Stand-in for the consent SDK's CMP switch (not served): whether the SDK keeps its data in the
// CMP user's preferences (".OT_CMP_DEFAULT_USER") rather than the default user's. Only the member
// the app's copy of the SDK reads and sets.
package com.lansano.otpublishers.headless.cmp;

public final class d_2 {

    public static boolean a;

    private d_2() {
    }
}
