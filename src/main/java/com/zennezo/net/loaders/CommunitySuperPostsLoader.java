/*
 * Fetches the super posts of a community group on a background executor and returns them as a
 * FeedPage of topics wrapped in a Response. The nested Helper stores the account and group id in a
 * Bundle and rebuilds the loader from it in onCreateLoader. In onLoadFinished, it calls the
 * subclass's onSuperPosts only when the load succeeded and produced a non-empty list. Errors, null
 * pages and empty lists produce no callback.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ZenneZoConfig;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Topic;
import com.zennezo.net.commands.GetCommunitySuperPostsCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.BaseLoaderHelper;
import com.zennezo.utils.LoaderResponse;

import java.util.List;

public class CommunitySuperPostsLoader extends AbstractExecutorAsyncLoader<CommunitySuperPostsLoader.Response> {

    @NonNull
    public final Account account;

    @NonNull
    public final String groupId;

    public CommunitySuperPostsLoader(@NonNull Context context,
                                     @Nullable Account account,
                                     @NonNull String groupId) {
        super(context);
        this.account = account;
        this.groupId = groupId;
    }

    @NonNull
    @Override
    public LoaderResponse<Response> onSuccess(@NonNull Bundle replyBundle) {
        FeedPage<Topic> superPosts =
                GetCommunitySuperPostsCommand.getSuperPosts(replyBundle);
        // The page may be null; Response allows this, and the helper checks for it before use.
        return new LoaderResponse<>(new Response(superPosts));
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new GetCommunitySuperPostsCommand(account, groupId);
    }

    public static class Response {
        @Nullable
        public final FeedPage<Topic> superPosts;

        public Response(@Nullable FeedPage<Topic> superPosts) {
            this.superPosts = superPosts;
        }

        @Nullable
        public FeedPage<Topic> getSuperPosts() {
            return superPosts;
        }
    }

    public abstract static class Helper extends BaseLoaderHelper {

        public Helper(@NonNull Context context, @NonNull LoaderManager loaderManager,
                      int loaderId) {
            super(context, loaderManager, loaderId);
        }

        public void load(@Nullable Account account,
                         @NonNull String groupId,
                         boolean forceLoad) {
            Bundle args = new Bundle(2);
            args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, account);
            // onCreateLoader reads the group id back under this same literal key, so the two must
            // change together.
            args.putString("EXTRA_GROUP_ID", groupId);
            load(args, forceLoad);
        }

        /**
         * Called only with a non-null, non-empty list.
         */
        public abstract void onSuperPosts(@Nullable List<Topic> superTopics);

        @Override
        public LoaderManager.LoaderCallbacks<?> onCreateLoaderCallback() {
            return this.callbacks;
        }

        public final LoaderManager.LoaderCallbacks<LoaderResponse<Response>> callbacks
                = new LoaderManager.LoaderCallbacks<LoaderResponse<Response>>() {
            @Override
            public Loader<LoaderResponse<Response>> onCreateLoader(int loaderId, Bundle args) {
                // Any other loader id gets null.
                if (loaderId == Helper.this.getLoaderId()) {
                    Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
                    String groupId = args.getString("EXTRA_GROUP_ID");
                    return new CommunitySuperPostsLoader(Helper.this.getContext(),
                            account,
                            groupId);
                }
                return null;
            }

            @Override
            public void onLoadFinished(Loader<LoaderResponse<Response>> loader,
                                       LoaderResponse<Response> data) {

                if (loader.getId() == Helper.this.getLoaderId()) {
                    // Stop if it's in the ERROR state
                    if (data.getException() != null) {
                        // On error the loader is destroyed and onSuperPosts is not called, so the
                        // client is not notified.
                        LoaderUtils.destroyLoader(Helper.this.getLoaderManager(), loader.getId());
                    } else {
                        // With no exception, getData() holds the Response that onSuccess always
                        // creates, although its page may still be null.
                        FeedPage<Topic> superPosts = data.getData().getSuperPosts();
                        if (superPosts != null) {
                            List<Topic> list = superPosts.getList();
                            // A null or empty list stops here without notifying the client.
                            if (list != null && !list.isEmpty()) {
                                // Notify client
                                Helper.this.onSuperPosts(list);
                            }
                        }
                    }
                }
            }

            @Override
            public void onLoaderReset(Loader<LoaderResponse<Response>> loader) {
            }
        };
    }
}
