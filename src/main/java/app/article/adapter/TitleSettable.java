/*
 * Defines one setter for a non-null title, taking any CharSequence, so styled text is allowed.
 */
package app.article.adapter;

import androidx.annotation.NonNull;

public interface TitleSettable {
    void setTitle(@NonNull CharSequence value);
}
