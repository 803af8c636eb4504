package com.zennezo.net.commands;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * The plain article request: the content API looked up by the article URL's path (as
 * GetArticleCommand.UrlHandler builds it).
 */
public class ArticleUrlHandler extends GetArticleCommand.UrlHandler {

    public ArticleUrlHandler(@NonNull String url) {
        super(url);
    }

    public ArticleUrlHandler(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ArticleUrlHandler> CREATOR =
            new Parcelable.Creator<ArticleUrlHandler>() {
        @Override
        public ArticleUrlHandler createFromParcel(Parcel in) {
            return new ArticleUrlHandler(in);
        }

        @Override
        public ArticleUrlHandler[] newArray(int size) {
            return new ArticleUrlHandler[size];
        }
    };
}
