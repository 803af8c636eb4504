/*
 * Loads, depending on mode, either a video reached through an article or the age-group details of
 * an account. In mode 0 the argument is an article name: the article is fetched, its first link is
 * used to build and run a video command, and any failure becomes a coded error Outcome. In any
 * other mode the argument is an Account, possibly null, and the loader builds an AgeGroupInfo from
 * the account's profile and sync state.
 */
package app.feeding.tasks;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Outcome;

import app.account.AccountProfile;
import app.account.AccountUtil;
import ads2.AgeGroupInfo;
import app.ads2.Pregnancy;
import app.bridge.status.ResultStatus;
import app.build.ResultLoader;
import app.community.NativeArticleLoader;
import app.community.UserSyncer;
import content.articles.ArticleLink;
import videos.VideoCommandFactory;
import com.zennezo.utils.network.NetworkUtils;

public final class UserProfileLoader extends ResultLoader {
    public final int mode;
    public final Object argument;

    @Override
    public Object loadInBackground() {
        switch (mode) {
            case 0: {
                return loadOutcome();
            }
            default: {
                return buildAgeGroupInfo(getContext(), (Account) argument);
            }
        }
    }

    public Outcome loadOutcome() {
        var context = getContext();
        var result = new NativeArticleLoader((String) argument).execute(context, null);
        // Stops at the first failed command; buildError turns the result bundle into a coded
        // Outcome.
        if (ResultStatus.fromBundle(result) == ResultStatus.ERROR) {
            return buildError(result);
        }

        var article = NativeArticleLoader.getArticle(result);
        ArticleLink link;
        // Only an article with this id and at least one link yields a link; any other case falls
        // through to the code-2 outcome below.
        if (article != null && article.id == 131073) {
            if (article.links.length > 0) {
                link = article.links[0];
            } else {
                link = null;
            }
        } else {
            link = null;
        }

        // Code 2 with a message-less exception, the same code that DispatchTask mode 1 uses.
        if (link == null) {
            return new Outcome(
                    2,
                    new CommandExecutionException((String) null),
                    null);
        }

        var name = link.altText;
        boolean isDisplayable = link.enabled;
        // The link's label and url fill the slots that FeedingDataTask fills with its data key and
        // type.
        result = VideoCommandFactory.newVideoCommand(link.label, link.url, name, isDisplayable)
                .execute(context, null);
        if (ResultStatus.fromBundle(result) == ResultStatus.ERROR) {
            return buildError(result);
        }

        // The video can still be null here; DispatchTask checks for a null value.
        var video = VideoCommandFactory.getVideo(result);
        return new Outcome(video);
    }

    public UserProfileLoader(int mode, Context context, Object argument) {
        super(context);
        this.mode = mode;
        this.argument = argument;
    }

    public static AgeGroupInfo buildAgeGroupInfo(Context context,
                                                 Account account) {
        AccountProfile profile;
        // A null account means the current profile; otherwise a profile is created for the given
        // account.
        if (account == null) {
            profile = AccountUtil.getProfile(context);
        } else {
            profile = AccountUtil.createProfile(context, account);
        }

        if (profile.hasAccount()) {
            var data = UserSyncer.loadSyncState(
                    context,
                    context.getContentResolver(),
                    profile.account,
                    true,
                    true,
                    true,
                    true);
            var pregnancy = (Pregnancy) data.primary;
            // With no synced pregnancy, an empty one is created and keyed by the account name.
            if (pregnancy == null) {
                pregnancy = new Pregnancy();
                pregnancy.pregnancyId = profile.account.name;
            }

            var info = new AgeGroupInfo();
            info.pregnancy = pregnancy;
            info.ageGroup = profile.getString("up_age_group", null);
            return info;
        }

        // Null when the profile has no account.
        return null;
    }

    public Outcome buildError(Bundle bundle) {
        var error = CommonUtils.getErrorMessage(getContext(), bundle);
        var message = error.toString();
        var exception = (Exception) CommonUtils.getSerializableCompat(bundle, ResultStatus.EXCEPTION_KEY);
        var statusCode = bundle.getInt(ResultStatus.STATUS_CODE_KEY);
        // Retryable statuses are checked first, so 415 gives 2 only when it is not retryable; for
        // example, a non-retryable 404 gives 3.
        var errorCode = NetworkUtils.isRetryableStatus(statusCode) ?
                1 :
                (statusCode == 415 ?
                        2 :
                        3);

        // The bundle's own exception is kept when present; otherwise one is built from the
        // message.
        return new Outcome(errorCode, (exception == null) ?
                new CommandExecutionException(message) : exception, message);
    }
}
