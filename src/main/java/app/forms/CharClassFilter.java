package app.forms;

import kotlin.text.CharsKt;

public final class CharClassFilter extends CharacterFilter {
    public final int kind;

    public CharClassFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean isAllowed(char c) {
        // Kind 0 allows digits and kind 1 allows letters. Any other kind allows + # ( ) . - , * /
        // and digits. Kinds 1 and above also allow whitespace.
        switch (kind) {
            case 0:
                return Character.isDigit(c);
            case 1:
                return Character.isLetter(c) || CharsKt.isWhitespace(c);
            default:
                return c == 43 || c == 35 || c == 40 || c == 41 || c == '.' || c == '-' || c == 44 || c == 42 || c ==
                        '/' || Character.isDigit(c) || CharsKt.isWhitespace(c);
        }
    }
}
