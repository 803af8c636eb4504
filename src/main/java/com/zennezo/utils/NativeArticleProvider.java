package com.zennezo.utils;

import androidx.annotation.Nullable;

import com.zennezo.content.model.articles.NativeArticle;

/**
 * A provider interface that supplies the backing {@link NativeArticle}.
 */
public interface NativeArticleProvider {
    /**
     * Returns a {@link NativeArticle} associated with the implementing object.
     *
     * @return {@link NativeArticle}
     */
    @Nullable
    NativeArticle getNativeArticle();
}
