/*
 * Fetches an article's author by reusing NativeArticlesLoader's constructor and its stored account
 * and URL, and replaces only the command that is submitted; response handling is inherited
 * unchanged.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.net.commands.GetArticleAuthorCommand;
import com.zennezo.net.commands.ServiceCommand;

public class NativeArticleAuthorLoader extends NativeArticlesLoader {
    public NativeArticleAuthorLoader(@NonNull Context context,
                                     @Nullable Account account,
                                     @NonNull String url) {
        super(context, account, url);
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        // Reads the account and URL through the parent's getters, since this class keeps no fields
        // of its own.
        return new GetArticleAuthorCommand(getAccount(), getUrl());
    }
}
