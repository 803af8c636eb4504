// Stand-in for MediaItem.DrmConfiguration.Builder under its renamed name D_2: the DRM scheme and b,
// the license server URI.
package androidx.media3.common;

import android.net.Uri;

import java.util.UUID;

public final class D_2 {
    final UUID scheme;
    public Uri b;

    public D_2(UUID scheme) {
        this.scheme = scheme;
    }
}
