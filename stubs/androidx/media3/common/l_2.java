// Stand-in for media3's constants class C under its renamed name l_2: d is the Widevine DRM scheme.
package androidx.media3.common;

import java.util.UUID;

public final class l_2 {
    public static final UUID d = C.WIDEVINE_UUID;

    private l_2() {
    }
}
