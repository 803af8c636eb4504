package com.zennezo.ui.adapter.articles;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The builder of the header pages (content type 262146, the week summary's page): laid out as a
 * trimester article, title and date at the top.
 */
public class TrimesterHeaderArticleBuilder extends TrimesterArticleBuilder {
    public TrimesterHeaderArticleBuilder(@NonNull Context context) {
        super(context);
    }
}
