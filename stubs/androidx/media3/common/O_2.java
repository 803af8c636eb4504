// Stand-in for MediaMetadata.Builder under its renamed name O_2: a is the title.
package androidx.media3.common;

public final class O_2 {
    public CharSequence a;
}
