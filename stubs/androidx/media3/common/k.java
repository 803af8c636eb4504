// Stand-in for media3's renamed interface k, which the app's bundleable item lists declare.
package androidx.media3.common;

public interface k {
}
