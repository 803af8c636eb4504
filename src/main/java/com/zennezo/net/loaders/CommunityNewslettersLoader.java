/*
 * Fetches the account's community newsletters on a background executor and regroups them as
 * email-preference categories for display. onSubmitCommand builds the request, onSuccess turns
 * each Newsletter into an EmailCategory.Node in feed order, and build wraps all the nodes in a
 * single category.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.content.model.community.Newsletter;
import com.zennezo.net.commands.GetCommunityNewslettersCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.ui.adapter.EmailCategory;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommunityNewslettersLoader extends AbstractExecutorAsyncLoader<List<EmailCategory>> {

    public final Account account;

    public CommunityNewslettersLoader(@NonNull Context context, @NonNull Account account) {
        super(context);
        this.account = account;
    }

    /**
     * Always returns a list with one element: a category with id 1 whose title comes from the
     * email_pref_group_2 string resource. Collections.singletonList is immutable, so callers
     * cannot add more categories. An empty input gives one category with no items.
     */
    public static List<EmailCategory> build(Context context, List<EmailCategory.Node> newsLetters) {
        Resources res = context.getResources();
        EmailCategory category =
                new EmailCategory(1,
                        res.getString(R.string.email_pref_group_2));
        category.setItems(newsLetters);
        return Collections.singletonList(category);
    }

    @NonNull
    @Override
    public LoaderResponse<List<EmailCategory>> onSuccess(@NonNull Bundle replyBundle) {
        List<Newsletter> feed = GetCommunityNewslettersCommand.getFeed(replyBundle);
        // Sized to the feed so the list does not need to grow while the nodes are copied in.
        List<EmailCategory.Node> newsLetters = new ArrayList<>(feed.size());
        for (Newsletter newsletter : feed) {
            newsLetters.add(EmailCategory.Node.getNewsletter(newsletter));
        }
        return new LoaderResponse<>(build(getContext(), newsLetters));
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new GetCommunityNewslettersCommand(account);
    }
}
