// Stand-in for MediaItem.DrmConfiguration under its renamed name E_2: the real DRM configuration
// built from D_2.
package androidx.media3.common;

public final class E_2 {
    final MediaItem.DrmConfiguration configuration;

    public E_2(D_2 builder) {
        this.configuration = new MediaItem.DrmConfiguration.Builder(builder.scheme).setLicenseUri(builder.b).build();
    }
}
