/*
 * Loads one of three article payloads, and the mode picks which. Mode 0 loads a video article and
 * its videos for an account and index. Mode 1 loads week ids and view counts for an account. Any
 * other mode, which the String constructor sets to 2, fetches a native article by URL and turns
 * one of its groups into an ArticleListing. createCommand and parseSuccess switch on the same
 * mode, so each bundle is read with the keys its own command wrote. In the article mode, an
 * unsupported type or an out-of-range index is logged and returned as an Outcome with code 415,
 * not thrown.
 */
package app.loaders;

import app.community.JobSchedulingCommand;
import app.community.WeekIdsCommand;
import content.articles.Article;
import content.articles.ArticleGroup;
import app.helpers.AppHelpers;
import app.log.CrashLog;
import videos.VideoArticleCommand;
import videos.VideoCommandFactory;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.zennezo.net.commands.UnsupportedArticleException;
import com.zennezo.ui.fragment.NativeArticleFragment;
import com.zennezo.ui.survey.SurveyData;
import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Outcome;

import java.util.ArrayList;
import java.util.LinkedList;

public final class MultiModeLoader extends CommandLoader {
    /**
     * In modes 0 and 1 the index is passed to the command. In the article mode it selects the
     * article group and must lie in [0, groups.length).
     */
    public final int index;
    public final int mode;
    /**
     * This holds an Account in modes 0 and 1 and a URL String in the article mode, and the casts
     * below rely on that pairing.
     */
    public final Object target;

    public MultiModeLoader(Context context, Account account, int i, int i2) {
        super(context);
        this.mode = i2;
        this.target = account;
        this.index = i;
        // Only mode 1 turns on localizedErrors, and mode 0 leaves the base default.
        if (i2 == 1) {
            this.localizedErrors = true;
        }
    }

    public MultiModeLoader(Context context, String str, int i) {
        super(context);
        this.mode = 2;
        this.localizedErrors = true;
        this.target = str;
        this.index = i;
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        switch (this.mode) {
            case 0:
                return new VideoArticleCommand((Account) this.target, this.index);
            case 1:
                return new WeekIdsCommand((Account) this.target, this.index);
            default:
                return new app.community.NativeArticleLoader((String) this.target);
        }
    }

    @Override
    public final Outcome parseSuccess(Bundle bundle) {
        switch (this.mode) {
            case 0: {
                // Mode 0 pairs the article parcelable with the video list that VideoCommandFactory
                // reads from the same bundle.
                Article videoArticle = AppHelpers.getParcelableCompat(bundle, VideoArticleCommand.VIDEO_ARTICLE_KEY, Article.class);
                ArrayList videos = VideoCommandFactory.getVideoList(bundle);
                return new Outcome(new ArticleData(videos, videoArticle));
            }
            case 1:
                // The ids and view counts are read as separate arrays; Bundle returns null for an
                // array that is missing.
                return new Outcome(new SurveyData(bundle.getLongArray(WeekIdsCommand.IDS_KEY), bundle.getIntArray(WeekIdsCommand.VAX_VIEWS_KEY)));
            default:
                Article article = app.community.NativeArticleLoader.getArticle(bundle);
                ArrayList arrayList = null;
                LinkedList linkedList = null;
                UnsupportedArticleException unsupportedArticleException = null;
                String str = null;
                try {
                    // Only article ids 393217 and 458753 are accepted. Any other id jumps to the
                    // catch, with the id in the message.
                    if (article.id != 393217 && article.id != 458753) {
                        throw new UnsupportedArticleException("Not supported content type: " + article.id);
                    }
                    ArticleGroup[] articleGroupArr = article.groups;
                    int i = this.index;
                    // With 3 groups, indexes 0 to 2 are used. Index 3 or -1 throws "Section not
                    // found", and the message contains "[3/3]" or "[-1/3]".
                    if (i >= 0 && i < articleGroupArr.length) {
                        ArticleGroup article2 = articleGroupArr[i];
                        Spannable[] parseArticleHtml = NativeArticleLoader.parseArticleHtml(article2.subtitle, false);
                        // Only the first parsed subtitle span is used. An empty parse result falls
                        // back to NativeArticleLoader.EMPTY_TEXT.
                        SpannableStringBuilder valueOf = SpannableStringBuilder.valueOf(parseArticleHtml.length > 0 ? parseArticleHtml[0] : NativeArticleLoader.EMPTY_TEXT);
                        linkedList = new LinkedList();
                        // collectSpanLinks and prependLinkedItems both add to linkedList, which
                        // then goes into the ArticleListing.
                        NativeArticleFragment.collectSpanLinks(valueOf, article, linkedList);
                        NativeArticleLoader.prependLinkedItems(article2, linkedList);
                        arrayList = CommonUtils.toViewModels(article2);
                        str = article2.url;
                    } else {
                        throw new UnsupportedArticleException("Section not found. url = " + ((String) this.target) + ", idx = [" + i + "/" + articleGroupArr.length + "]");
                    }
                } catch (UnsupportedArticleException e) {
                    // The exception is rebuilt with the article attached, keeping the original
                    // message.
                    unsupportedArticleException = new UnsupportedArticleException(article, e.getMessage());
                }
                // A non-null arrayList marks the success path. On the failure path the exception
                // comes from the catch.
                if (arrayList != null) {
                    return new ArticleListing(article, str, arrayList, linkedList);
                }
                CrashLog.logException("SublandingArticleModuleContentLoader", unsupportedArticleException);
                // The failure is logged first, then returned as an Outcome with code 415 that
                // carries the exception and its message.
                return new Outcome(415, unsupportedArticleException, unsupportedArticleException.getMessage());
        }
    }
}
