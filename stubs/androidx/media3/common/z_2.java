// Stand-in for MediaItem.Builder under its renamed name z_2, with its fields under their renamed
// names (a media id, b URI, c MIME type, j tag, l metadata), b setting the DRM configuration and a
// building: the real MediaItem.Builder builds.
package androidx.media3.common;

import android.net.Uri;

public final class z_2 {
    public String a;
    public Uri b;
    public String c;
    public Object j;
    public P_2 l;
    private E_2 drm;

    public z_2 b(E_2 drm) {
        this.drm = drm;
        return this;
    }

    public MediaItem a() {
        MediaItem.Builder builder = new MediaItem.Builder().setMediaId(a).setUri(b).setMimeType(c).setTag(j);
        if (l != null) {
            builder.setMediaMetadata(l.metadata);
        }
        if (drm != null) {
            builder.setDrmConfiguration(drm.configuration);
        }
        return builder.build();
    }
}
