/*
 * Pairs an array of names with one boolean flag.
 */
package app.loaders;

public final class NameFlags {
    public final boolean flag;
    public final String[] names;

    public NameFlags(String[] strArr, boolean z) {
        this.names = strArr;
        this.flag = z;
    }
}
