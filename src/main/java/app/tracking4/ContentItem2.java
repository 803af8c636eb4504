/*
 * Describes a content item by an int type and a nullable URL, id, name and category, on top of
 * VisibilityCheck.
 */
package app.tracking4;

import androidx.annotation.Nullable;

public interface ContentItem2 extends VisibilityCheck{

    int getType();

    @Nullable
    String getUrl();

    @Nullable
    String getId();

    @Nullable
    String getName();

    @Nullable
    String getCategory();
}
