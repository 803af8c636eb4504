package androidx.media3.ui;

/**
 * Stand-in for media3 ui's renamed span record of its spanned-text-to-HTML conversion (its own
 * class is private): a span's start and end and the tags that open and close it.
 * SwitchComparator types 15 and 16 order these records for the opening and the closing tags.
 */
public final class e_2 {
    public final int a;
    public final int b;
    public final String c;
    public final String d;

    public e_2(int start, int end, String openingTag, String closingTag) {
        this.a = start;
        this.b = end;
        this.c = openingTag;
        this.d = closingTag;
    }
}
