// Stand-in for MediaMetadata under its renamed name P_2: the real MediaMetadata built from O_2.
package androidx.media3.common;

public final class P_2 {
    final MediaMetadata metadata;

    public P_2(O_2 builder) {
        this.metadata = new MediaMetadata.Builder().setTitle(builder.a).build();
    }
}
