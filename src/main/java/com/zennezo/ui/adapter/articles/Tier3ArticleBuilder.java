package com.zennezo.ui.adapter.articles;

import androidx.annotation.NonNull;

/**
 * The builder a sponsor tier-3 article is converted to ({@link BuilderFactory#toTier3Builder}):
 * it builds through the builder it wraps (its adapter, container and layout), with the article
 * and the video carousel flag set on this builder.
 */
public class Tier3ArticleBuilder extends BaseArticleBuilder {
    @NonNull
    public final BaseArticleBuilder builder;

    public Tier3ArticleBuilder(@NonNull BaseArticleBuilder builder) {
        super(builder.getContext());
        this.builder = builder;
    }

    @NonNull
    @Override
    public BaseArticleAdapter build() {
        passSettings();
        return builder.build();
    }

    @NonNull
    @Override
    public BaseArticleAdapter createAdapter() {
        passSettings();
        return builder.createAdapter();
    }

    public final void passSettings() {
        if (getArticle() != null) {
            builder.setArticle(getArticle());
        }
        builder.setVideoCarouselEnabled(isVideoCarouselEnabled());
    }
}
