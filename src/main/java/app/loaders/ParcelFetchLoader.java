/*
 * Fetches one page of content reactions for a token with CommunityGetContentReactionsCommand and
 * returns the ContentReactions read from the result bundle. The caller chooses the page number;
 * the limit is always 400.
 */
package app.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.community.CommunityGetContentReactionsCommand;
import app.community.JobSchedulingCommand;
import app.feed.model.ContentReactions;
import app.helpers.AppHelpers;

import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;

public final class ParcelFetchLoader extends CommandLoader {
    public final Account mAccount;
    public final String mToken;
    public final int mPageNumber;
    public final int mLimit;

    public ParcelFetchLoader(int pageNumber,
                             @NonNull Account account,
                             @NonNull Context context,
                             String token) {
        super(context);
        mAccount = account;
        mToken = token;
        mPageNumber = pageNumber;
        // Fixed limit sent with the page number. No constructor accepts a different value.
        mLimit = 400;
    }

    @Override
    public final Outcome parseSuccess(@NonNull Bundle source) {
        // The reactions object becomes the Outcome's value as read from the bundle; nothing else
        // in the bundle is used.
        ContentReactions reactions = AppHelpers.getParcelableCompat(source,
                CommunityGetContentReactionsCommand.REACTIONS_KEY,
                ContentReactions.class);
        return new Outcome(reactions);
    }

    @Override
    public final JobSchedulingCommand createCommand(@NonNull Context context) {
        // Every field set in the constructor is handed to the command here.
        return new CommunityGetContentReactionsCommand(mAccount, mToken, mPageNumber, mLimit);
    }
}
