/*
 * Keeps all of NativeArticleLoader's behaviour except the request. It replaces the command with a
 * ContributorCommand built from the inherited articleUrl.
 */
package app.loaders;

import app.community.ContributorCommand;
import app.community.JobSchedulingCommand;

import android.accounts.Account;
import android.content.Context;

public final class ProfileLoader extends NativeArticleLoader {
    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        return new ContributorCommand(this.articleUrl);
    }

    public ProfileLoader(Context context, Account account, String str) {
        super(context, account, str);
    }
}
