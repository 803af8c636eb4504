/*
 * Wraps an ArticleMetadata with a view type and optional styled text. Its id comes from the
 * metadata's tags, its hash is taken once at construction, and equality goes through the
 * metadata's own equals.
 */
package app.adapter2;

import android.text.Spannable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.article.ArticleMetadata;

public final class SpannedRowItem extends ComparableItem {
    /**
     * Fixed at construction, so later changes to the metadata do not change hashCode.
     */
    public final int hash;

    @SuppressWarnings("unused")
    public Spannable text;

    public final int viewType;

    @SuppressWarnings("ConstantConditions")
    public SpannedRowItem(ArticleMetadata value, int visualType) {
        super(value);
        this.viewType = visualType;
        this.hash = value.hashCode();
    }

    public SpannedRowItem(ArticleMetadata value, @Nullable Spannable text, int visualType) {
        this(value, visualType);
        this.text = text;
    }

    @Override
    public final long getId2() {
        // The tags' int hash is widened to a long, so different tag values can share an id.
        return ((ArticleMetadata)this.value).tags.hashCode();
    }

    @Override
    public final int getViewType() {
        return viewType;
    }

    @Override
    public final boolean hasSameContent(@NonNull ComparableItem item) {
        if (this == item) {
            return true;
        }
        if (SpannedRowItem.class == item.getClass()) {
            SpannedRowItem that = (SpannedRowItem)item;
            // Only the view type and the tag-derived id are compared; the text is ignored.
            return this.viewType == that.viewType
                    && this.getId2() == that.getId2();
        }
        return false;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && SpannedRowItem.class == o.getClass()) {
            final Item that = (SpannedRowItem)o;

            return ((ArticleMetadata)this.value).equals(that.value);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return hash;
    }
}
