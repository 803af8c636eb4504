/*
 * Represents a fixed header-style row that carries its own view type, a title, a spannable text
 * and a packed id. equals and hashCode use all four values, while hasSameContent compares only
 * type and id.
 */
package app.adapter2;

import android.text.Spannable;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class TextItem extends ComparableItem {
    public final int type;
    public final String title;
    public final Spannable text;
    public final long id;
    public TextItem(int type, String title, Spannable text, int id, int index) {
        super(null);
        this.type = type;
        this.title = title;
        this.text = text;
        // The id is shifted left 16 and masked to 35 bits, then ORed with the index masked to 31
        // bits; for example, id 1 and index 0 give 65536.
        this.id = (long) id << 16 & 0x7ffffffffL | 0x7fffffff & index;
    }

    @Override
    public final long getId2() {
        // Returns -1 for every TextItem, independent of the packed id field.
        return -1L;
    }

    @Override
    public final int getViewType() {
        return type;
    }

    @Override
    public final boolean hasSameContent(@NonNull ComparableItem item) {
        boolean result;
        if (this != item) {
            same: {
                if (TextItem.class == item.getClass()) {
                    TextItem textItem = (TextItem) item;
                    if (type == textItem.type && id == textItem.id) {
                        break same;
                    }
                }

                result = false;
                return result;
            }
        }

        result = true;
        return result;
    }

    @Override
    public final boolean equals(Object o) {
        boolean result;
        if (this != o) {
            if (o != null) {
                Class otherClass = o.getClass();
                if (TextItem.class == otherClass) {
                    TextItem other = (TextItem) o;
                    // getClass equality excludes subclasses, and Objects.equals lets null titles
                    // and texts match each other.
                    if (type == other.type && id == other.id && Objects.equals(title, other.title) && Objects.equals(text, other.text)) {
                        result = true;
                        return result;
                    }
                }
            }

            result = false;
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public final int hashCode() {
        // Hashes the same four values equals compares, so equal items hash alike.
        return Objects.hash(this.type, this.id, this.title, this.text);
    }
}
