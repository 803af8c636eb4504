/*
 * Wraps the NativeArticle shown as the info header of the recommended-products list. Two blocks
 * are the same item when the article guids match under null-safe ObjectsCompat.equals. They have
 * the same content only when the articles are equal, so a different copy of the same article keeps
 * its row but counts as changed when the objects differ. getId hashes the guid, in line with the
 * identity test.
 */
package com.zennezo.ui.adapter;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

import com.zennezo.content.model.articles.NativeArticle;

public class NativeProductsInfoBlock extends DataBlockItemComparable<NativeArticle> {
    public final int viewType;

    public NativeProductsInfoBlock(int viewType, @NonNull NativeArticle value) {
        super(value);
        this.viewType = viewType;
    }

    @Override
    public boolean areItemsTheSame(DataBlock<?> other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        NativeProductsInfoBlock that = (NativeProductsInfoBlock) other;
        NativeArticle article = that.getData();
        // Compare article ids
        return ObjectsCompat.equals(getData().getGuid(), article.getGuid());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NativeProductsInfoBlock that = (NativeProductsInfoBlock) o;
        return ObjectsCompat.equals(getData(), that.getData());
    }

    @Override
    public long getId() {
        return getData().getGuid().hashCode();
    }

    @Override
    public int getItemViewType() {
        return viewType;
    }
}
