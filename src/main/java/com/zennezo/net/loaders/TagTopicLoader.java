/*
 * Sets a topic's tag state for an account. The tagged flag is passed to TagTopicCommand, and a
 * successful command always produces true whatever the bundle holds.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.net.commands.TagTopicCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

public class TagTopicLoader extends AbstractExecutorAsyncLoader<Boolean> {

    public final Account account;
    /**
     * Passed unchanged to TagTopicCommand.
     */
    public final boolean tagged;
    @NonNull
    public final String topicId;

    public TagTopicLoader(@NonNull Context context, @Nullable Account account, @NonNull String topicId, boolean tagged) {
        super(context);
        this.account = account;
        this.topicId = topicId;
        this.tagged = tagged;
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new TagTopicCommand(account, topicId, tagged);
    }

    @NonNull
    @Override
    public LoaderResponse<Boolean> onSuccess(@NonNull Bundle okData) {
        // okData is not read, and the result does not depend on tagged; true only reports that the
        // command succeeded.
        return new LoaderResponse<>(true);
    }
}
