/*
 * Implements TrackingData with fixed empty answers: every string getter returns null and
 * isFeatured returns false. Callers then read one shape of object for every model and only have to
 * handle null fields, never a missing TrackingData.
 */
package app.tracking4;

import androidx.annotation.Nullable;

/**
 * Tracking data for a model that is not displayable or of no tracked type: every field is empty.
 */
public final class NullContentInfo implements TrackingData {
    /**
     * Each string field is null, not "", so callers must handle null for every field.
     */
    @Nullable
    @Override
    public String getTags() {
        return null;
    }

    @Nullable
    @Override
    public String getSource() {
        return null;
    }

    /**
     * Unlike the type 2 TrackingHub that VideoEvent builds, this never reports itself featured.
     */
    @Override
    public boolean isFeatured() {
        return false;
    }

    @Nullable
    @Override
    public String getLink() {
        return null;
    }

    @Nullable
    @Override
    public String getSubtitle() {
        return null;
    }

    @Nullable
    @Override
    public String getSlot() {
        return null;
    }

    @Nullable
    @Override
    public String getSummary() {
        return null;
    }

    @Nullable
    @Override
    public String getContentType() {
        return null;
    }

    @Nullable
    @Override
    public String getTitle() {
        return null;
    }

    @Nullable
    @Override
    public String getVideoId() {
        return null;
    }

    @Nullable
    @Override
    public String getDescription() {
        return null;
    }

    @Nullable
    @Override
    public String getCategory() {
        return null;
    }

    @Nullable
    @Override
    public String getSectionId() {
        return null;
    }
}
