package app.tracking4;

import androidx.annotation.Nullable;

/**
 * The content fields a tracked item reports. {@link TrackingHub} reads them from the wrapped
 * model by its type; {@link NullContentInfo} reports nothing.
 */
public interface TrackingData {
    @Nullable
    String getTags();

    @Nullable
    String getSource();

    boolean isFeatured();

    @Nullable
    String getLink();

    @Nullable
    String getSubtitle();

    @Nullable
    String getSlot();

    @Nullable
    String getSummary();

    @Nullable
    String getContentType();

    @Nullable
    String getTitle();

    @Nullable
    String getVideoId();

    @Nullable
    String getDescription();

    @Nullable
    String getCategory();

    @Nullable
    String getSectionId();
}
