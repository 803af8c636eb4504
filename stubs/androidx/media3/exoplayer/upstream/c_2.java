// Stand-in for media3's renamed network-type listener c_2: told of the new network type.
package androidx.media3.exoplayer.upstream;

public interface c_2 {
    void a(int networkType);
}
