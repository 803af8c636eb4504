/*
 * Unchecked exception whose article constructors append the entry's id and link to the message,
 * e.g. message "Bad", id 7 and link "u" give "Bad, entry: id=7, link=u".
 */
package com.zennezo.net.commands;

import com.zennezo.content.model.articles.NativeArticle;

import content.articles.Article;

public class UnsupportedArticleException extends UnsupportedOperationException {
    /**
     * The article must not be null, since its fields are read while building the message.
     */
    public UnsupportedArticleException(Article article, String message) {
        super(message + ", entry: id=" + article.id + ", link=" + article.url);

    }

    public UnsupportedArticleException(NativeArticle article, String message) {
        super(message + ", entry: id=" + article.guid + ", link=" + article.link);
    }

    public UnsupportedArticleException(String s) {
        super(s);
    }

    public UnsupportedArticleException(String message, Throwable cause) {
        super(message, cause);
    }
}
