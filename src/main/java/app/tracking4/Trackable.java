/*
 * Item that reports whether it can be displayed, with a required label and an optional subtitle.
 */
package app.tracking4;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Trackable {

    boolean isDisplayable();

    @NonNull
    String getLabel2();

    @Nullable
    String getSubtitle2();
}
