/*
 * Loads one widget group for a text value. It runs a GlobalWidgetsRequest built from the text and
 * the ssl flag, then returns the first ArticleWidgetGroup from the request's result bundle.
 */
package app.loaders;

import app.community.GlobalWidgetsRequest;
import app.community.JobSchedulingCommand;
import content.articles.ArticleWidgetGroup;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Outcome;

public final class AccountTextLoader extends CommandLoader {
    public final Account account;
    public final boolean ssl;
    public final String text;

    public AccountTextLoader(Context context, Account account, String str, boolean z) {
        super(context);
        this.ssl = z;
        this.account = account;
        this.text = str;
        this.localizedErrors = true;
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        // Only text and ssl are passed to the request.
        return new GlobalWidgetsRequest(this.text, this.ssl);
    }

    @Override
    public final Outcome parseSuccess(Bundle bundle) {
        ArticleWidgetGroup[] widgetGroups = (ArticleWidgetGroup[]) CommonUtils.getParcelableArraySafe(bundle, GlobalWidgetsRequest.WIDGET_EXTRA, ArticleWidgetGroup[].class);
        // Only the first group is kept. With two groups the Outcome holds groups[0]; a missing or
        // empty array gives an Outcome holding null.
        return new Outcome((widgetGroups == null || widgetGroups.length == 0) ? null : widgetGroups[0]);
    }
}
