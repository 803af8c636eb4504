// Stand-in for the animation library's renamed value parser contract (the served library keeps it
// package-private): a parser reads one value from the JSON at the reader, scaled by scale.
package shape;

public interface D_2 {
    Object a(q2.a_2 reader, float scale);
}
