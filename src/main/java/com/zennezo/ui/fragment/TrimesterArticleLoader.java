/*
 * Article loader that only stores its NativeArticleFragment; everything else is inherited from
 * AbstractArticleLoader.
 */
package com.zennezo.ui.fragment;

import android.content.Context;

import androidx.annotation.NonNull;

import app.loaders2.AbstractArticleLoader;
import androidx.loader.app.LoaderManager;

public final class TrimesterArticleLoader extends AbstractArticleLoader {

    public final NativeArticleFragment fragment;

    public TrimesterArticleLoader(@NonNull NativeArticleFragment fragment, @NonNull Context context, @NonNull LoaderManager loaderManager) {
        super(context, loaderManager);
        this.fragment = fragment;
    }
}
