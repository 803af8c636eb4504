/*
 * Immutable holder that pairs one text value with one boolean flag.
 */
package app.loaders2;

public final class StringBooleanPair {
    public final String text;
    public final boolean flag;

    public StringBooleanPair(String text, boolean flag) {
        this.text = text;
        this.flag = flag;
    }
}
