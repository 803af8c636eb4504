/*
 * Immutable value holding one attribution text, with equality and hash based only on that text; a
 * null text equals another null text. PlaceAddress keeps these in its attributions list.
 */
package app.address2;

import java.util.Objects;

public final class Attribution {

    public final String text;

    public Attribution(String text) {
        this.text = text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Attribution that = (Attribution) o;
        return java.util.Objects.equals(text, that.text);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(text);
    }

    @Override
    public String toString() {
        return "Attribution{" +
                "text='" + text + '\'' +
                '}';
    }
}
