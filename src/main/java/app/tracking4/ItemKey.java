/*
 * Value key that identifies a tracked item by two fixed ids plus optional mutable attributes, with
 * equality and hashing over all nine fields.
 */
package app.tracking4;

import content.articles.Article;

import java.util.Objects;

public final class ItemKey {

    public String category;

    public Article metadata;

    public ContentItem2 itemSource;

    public String region;

    public int rank;

    public int slot;

    public String extra;

    public final String primaryId;

    public final String secondaryId;

    public ItemKey(String primaryId, String secondaryId) {
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
    }

    /**
     * Null-tolerant hash helper that returns 0 for null and otherwise the object's own hashCode;
     * equals and hashCode below do not use it.
     */
    public static int hashOf(Object obj) {
        if (obj != null) {
            return obj.hashCode();
        }
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && getClass() == obj.getClass()) {
            ItemKey other = (ItemKey) obj;
            // Every field takes part, so two keys with the same ids but rank 2 versus rank 3 are
            // unequal; Objects.equals treats two nulls as equal.
            if (this.rank == other.rank && this.slot == other.slot && Objects.equals(this.primaryId, other.primaryId) && Objects.equals(this.secondaryId, other.secondaryId) && Objects.equals(this.category, other.category) && Objects.equals(this.metadata, other.metadata) && Objects.equals(this.itemSource, other.itemSource) && Objects.equals(this.region, other.region) && Objects.equals(this.extra, other.extra)) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes the same nine fields that equals compares, which keeps the two consistent;
        // changing a public field after the key is stored in a hash collection moves it to another
        // bucket, and lookups then miss.
        return Objects.hash(this.primaryId, this.secondaryId, this.category, this.metadata, this.itemSource, this.region, Integer.valueOf(this.rank), Integer.valueOf(this.slot), this.extra);
    }
}
