/*
 * Resolves a path in one of three modes, and every method switches on the same mode field. Mode 0
 * runs a single-login command only when the stored account settings call for sync and auth is
 * either required or the site's auth cookies are not all set. Its parseSuccess, its
 * buildErrorResult and its fallback each return the path itself. Mode 1 runs a video deeplink
 * command, picks one returned link at random and resolves it into a VideoEntry paired with the
 * link list. Any other mode sends a topic tag command and reports Boolean.TRUE.
 */
package app.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ads2.VideoEntry;
import app.account.AccountUtil;
import app.community.JobSchedulingCommand;
import app.community.SingleLoginCommand;
import app.community.TopicTagCommand;
import app.community.VideoDeeplinkCommand;
import content.articles.ArticleLink;
import app.feed.model.AccountSettings;
import app.feed.model.ArticleLinkList;
import app.helpers.AppHelpers;
import videos.VideoCommandFactory;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class VideoResolveLoader extends CommandLoader {
    // Cookies we care about.
    public static final String[] cookieNames = {
            ".WTE_ASPXAUTH",
            "Profile"
    };

    /**
     * Drives every switch in this class: 0, 1, or any other value.
     */
    public final int mode;
    public final Account account;
    public final String path;
    public final boolean requireAuth;

    /**
     * str becomes path and requireLogin becomes requireAuth. account may be null.
     */
    public VideoResolveLoader(int mode,
                              @Nullable Account account,
                              @NonNull Context context,
                              @NonNull String str,
                              boolean requireLogin) {
        super(context);
        this.mode = mode;
        this.account = account;
        this.path = str;
        this.requireAuth = requireLogin;
    }

    @Override
    public final Outcome parseSuccess(@NonNull Bundle source) {
        Outcome res;
        switch (mode) {
            case 0: {
                // A successful login still returns just the path.
                res = new Outcome(path);
                break;
            }
            case 1: {
                // Mode 1 expects the link list under the deeplink entry key.
                ArticleLinkList items = AppHelpers.getParcelableCompat(source, VideoDeeplinkCommand.ENTRY_KEY, ArticleLinkList.class);
                ArticleLink[] links = items.links;
                ArticleLink l;
                // Example: three links give nextInt(3), an index from 0 to 2. A single link is
                // used directly. No links leave l null, which ends in the 500 error below.
                if (links.length > 0) {
                    // If there are many links, select one randomly.
                    if (links.length > 1) {
                        int idx = new Random().nextInt(links.length);
                        l = links[idx];
                    } else {
                        l = links[0];
                    }
                } else {
                    l = null;
                }
                VideoEntry vid;
                Context ctx = getContext();
                if (l != null) {
                    // The video command runs right here inside parseSuccess with the link's label
                    // and url, the original path and requireAuth. Its result is then turned into a
                    // VideoEntry.
                    vid = VideoCommandFactory.getVideo(
                            VideoCommandFactory.newVideoCommand(l.label, l.url, path, requireAuth).execute(ctx, null));
                } else {
                    vid = null;
                }
                if (vid != null) {
                    res = new Outcome(new VideoPair(vid, items));
                } else {
                    // A missing link or an unresolved video yields code 500 with a
                    // CommandExecutionException and no message.
                    res = new Outcome(500, new CommandExecutionException(
                            "Unable to resolve video from Id"), null);
                }
                break;
            }
            default: {
                // Other modes only report that the command succeeded.
                res = new Outcome(Boolean.TRUE);
                break;
            }
        }
        return res;
    }

    @Override
    public Outcome loadInBackground() {
        Outcome res;
        switch (mode) {
            case 0: {
                // Mode 0 goes through the cookie and settings check before any command runs.
                res = loadOutcome();
                break;
            }
            default: {
                res =  super.loadInBackground();
                break;
            }
        }
        return res;
    }

    /**
     * Mode 0's own load (the path, after a login when needed); CommandLoader.loadInBackground is
     * the command run the other modes use.
     */
    public Outcome loadOutcome() {
        Outcome res;
        switch (mode) {
            case 0: {
                CookieManager instance = CookieManager.getInstance();

                // The URL for the cookie lookup comes from a string resource.
                String domain = getContext().getString(2132019515);
                String cookieString = instance.getCookie(domain);

                Outcome rst = null;
                AccountSettings storedSettings = AccountSettings.fromStore(
                        AccountUtil.createProfile(getContext(), account));
                // Without this sync condition no command runs and the path is returned unchanged.
                if (storedSettings.shouldSync(1)) {
                    boolean isLoggedIn = false;
                    // With requireAuth set, the cookie check is skipped and isLoggedIn stays
                    // false, so the login command runs.
                    if (!requireAuth) {
                        // Logged in only when every auth cookie has a value
                        String[] cookies = cookieNames;
                        // Every wanted name starts mapped to null, so a cookie that is not found
                        // counts as missing.
                        Map<String, String> m = new HashMap<>();
                        for (String cookie : cookies) {
                            m.put(cookie, null);
                        }
                        if (!TextUtils.isEmpty(cookieString)) {
                            // Example: "Profile=abc; x=1" splits into "Profile=abc" and " x=1".
                            // After trimming, Profile maps to abc and x is ignored because it is
                            // not a wanted name. Entries with no '=' or a leading '=' are skipped
                            // since pos must be above 0.
                            String[] splitCookies = cookieString.split(";");
                            for (String cookie : splitCookies) {
                                String trim = cookie.trim();
                                int pos = trim.indexOf('=');
                                if (pos > 0) {
                                    String key = trim.substring(0, pos);
                                    if (m.containsKey(key)) {
                                        if (pos + 1 <= trim.length()) {
                                            String value = trim.substring(pos + 1);
                                            m.put(key, value);
                                        }
                                    }
                                }
                            }
                        }
                        isLoggedIn = true;
                        // An empty value, as from "Profile=", fails the check the same way a
                        // missing cookie does.
                        for (String key: m.keySet()) {
                            String value = m.get(key);
                            if (TextUtils.isEmpty(value)) {
                                isLoggedIn = false;
                                break;
                            }
                        }
                    }
                    if (!isLoggedIn) {
                        // Runs the SingleLoginCommand. rst stays null when no login was needed,
                        // and then the path becomes the result.
                        rst = super.loadInBackground();
                    }
                }
                if (rst == null) {
                    rst = new Outcome(path);
                }
                res = rst;
                break;
            }
            default: {
                res = super.loadInBackground();
                break;
            }
        }
        return res;
    }

    @Override
    public final JobSchedulingCommand createCommand(@NonNull Context context) {
        JobSchedulingCommand res;
        switch (mode) {
            case 0: {
                // Login command for mode 0, built from the account and path; loadOutcome decides
                // whether it runs at all.
                res = new SingleLoginCommand(account, path);
                break;
            }
            case 1: {
                res = new VideoDeeplinkCommand(account, path);
                break;
            }
            default: {
                // Only this mode passes requireAuth to its command.
                res = new TopicTagCommand(account, path, requireAuth);
                break;
            }
        }
        return res;
    }

    @Override
    public Outcome buildErrorResult(@NonNull Bundle source) {
        Outcome res;
        switch (mode) {
            case 0: {
                // Mode 0 errors are not reported; the result is the path, exactly as on success.
                res = new Outcome(path);
                break;
            }
            case 1: {
                getContext();
                res = super.buildErrorResult(source);
                break;
            }
            default: {
                res = super.buildErrorResult(source);
                break;
            }
        }
        return res;
    }
}
