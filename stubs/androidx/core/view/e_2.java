// Stand-in for the renamed shared helper e_2 (the core library holds no such class): an owner
// reference b with the kind of role it plays for that owner. DeepDailyTipsActivity hands it to
// its loader manager as the callbacks of its tip loader (kind 16): loader 1 reads the tip from the
// pregnancy week's article (its MoreTips, keyed by order), loader 2 from the baby screen of the
// packed period (its pages by order), as the timelines that build these links load them.
package androidx.core.view;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.ads2.ContentEntry;
import app.ads2.PageState;
import app.article.ArticleItem;
import app.loaders.PregnancyTimelineLoader;
import com.zennezo.ui.DeepDailyTipsActivity;
import com.zennezo.utils.Outcome;
import content.articles.Article;

public class e_2 implements LoaderManager.LoaderCallbacks<Object> {
    public final Object b;
    public final int kind;

    public e_2(Object owner, int kind) {
        this.b = owner;
        this.kind = kind;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        if (kind == 16) {
            DeepDailyTipsActivity activity = (DeepDailyTipsActivity) b;
            AccountProfile profile = AccountUtil.getProfile(activity);
            int screenId = args.getInt(DeepDailyTipsActivity.EXTRA_SCREEN_ID);
            int order = args.getInt(DeepDailyTipsActivity.EXTRA_ORDER);
            switch (id) {
                case 1:
                    return (Loader<Object>) (Loader<?>) new PregnancyTimelineLoader(activity, screenId, order,
                            profile.getChildGender(), profile.getDueDateOrDefault());
                case 2:
                    return (Loader<Object>) (Loader<?>) new PregnancyTimelineLoader(activity, profile.account, screenId,
                            order, profile.getDueDateOrDefault());
                default:
                    break;
            }
        }
        throw new UnsupportedOperationException("No loader " + id + " of kind " + kind);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Object> loader, Object data) {
        if (kind != 16) {
            return;
        }
        DeepDailyTipsActivity activity = (DeepDailyTipsActivity) b;
        Outcome outcome = (Outcome) data;
        Object value = outcome == null || outcome.exception != null ? null : outcome.value;
        ContentEntry tip = null;
        if (value instanceof Article) {
            PageState settings = ((Article) value).settings;
            tip = settings == null ? null : settings.itemsById.get(activity.order);
        } else if (value instanceof ArticleItem) {
            tip = ((ArticleItem) value).getPage(activity.order);
        }
        // Without a tip, showTip hands the link on to the deep-link fallback.
        activity.setProgressVisible(false);
        activity.showTip(tip, activity.adExtraParams, activity.adContentUrl, activity.prebidRequestId);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Object> loader) {
    }
}
