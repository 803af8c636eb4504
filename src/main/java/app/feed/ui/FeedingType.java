/*
 * Immutable value holding three ints (type, icon and name) with equality, hashing and a readable
 * string built from all three.
 */
package app.feed.ui;

import hashing.HashUtils;
import app.error.MappingUtils;

public final class FeedingType {
    public final int feedingType;
    public final int feedingIcon;
    public final int feedingName;

    public FeedingType(int feedingType, int feedingIcon, int feedingName) {
        this.feedingType = feedingType;
        this.feedingIcon = feedingIcon;
        this.feedingName = feedingName;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof FeedingType)) {
            return false;
        } else {
            FeedingType other = (FeedingType) obj;
            // Fields are compared in order, and the first mismatch returns false.
            if (this.feedingType != other.feedingType) {
                return false;
            } else if (this.feedingIcon != other.feedingIcon) {
                return false;
            } else {
                return this.feedingName == other.feedingName;
            }
        }
    }

    @Override
    public final int hashCode() {
        // The hash reads only the three fields that equals compares, so equal objects always get
        // equal hashes: the type times 31, combined with the icon through HashUtils, then plus the
        // name.
        int result = Integer.hashCode(this.feedingType) * 31;
        result = HashUtils.combine(this.feedingIcon, result, 31);
        return Integer.hashCode(this.feedingName) + result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = (new StringBuilder("FeedingType(feedingType=")).append(this.feedingType)
                .append(", feedingIcon=").append(this.feedingIcon).append(", feedingName=");
        // A helper finishes the text by appending the name and the closing ")".
        return MappingUtils.appendIntAndString(builder, this.feedingName, ")");
    }
}
