/*
 * Immutable text credit for a resolved Place, compared and hashed by its text so that Place.equals
 * can compare attribution lists.
 */
package com.zennezo.address;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

public final class Attribution {

    public final String text;

    public Attribution(@NonNull String text) {
        this.text = text;
    }

    @NonNull
    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires exactly the same class, so a subclass instance never equals an Attribution.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Attribution that = (Attribution)o;
        return ObjectsCompat.equals(text, that.text);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(text);
    }

    @Override
    public String toString() {
        return "Attribution{" +
                "text='" + text + '\'' +
                '}';
    }
}
