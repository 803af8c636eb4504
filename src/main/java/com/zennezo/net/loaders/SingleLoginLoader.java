/*
 * Decides whether a single sign-on round trip is needed before opening a URL, and always yields
 * that return URL. loadInBackground reads the web cookies for the service URL and the cached user
 * data for the account. Only an authorized user who either forces SSO or lacks an auth cookie
 * causes the base loader to run SingleLoginV2Command; otherwise the URL comes back at once.
 * Success and failure of the command map to the same URL, so the caller proceeds either way.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.net.commands.SingleLoginV2Command;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.StringUtils;
import com.qualalia.view.R;

import java.util.Map;

public class SingleLoginLoader extends AbstractExecutorAsyncLoader<String> {

    /**
     * The cookie names hasAuthCookies looks up in the cookie string.
     */
    public static final String[] cookieNames = {".WTE_ASPXAUTH", "Profile"};

    public final Account account;
    public final String returnUrl;
    public final boolean forceSso;

    public SingleLoginLoader(Context context, @NonNull Account account, @NonNull String returnUrl, boolean forceSso) {
        super(context);
        this.account = account;
        this.returnUrl = returnUrl;
        this.forceSso = forceSso;
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new SingleLoginV2Command(account, returnUrl);
    }

    @NonNull
    @Override
    public LoaderResponse<String> onSuccess(@NonNull Bundle okData) {
        return new LoaderResponse<>(returnUrl);
    }

    @NonNull
    @Override
    public LoaderResponse<String> onFailure(@NonNull Bundle errorData) {
        // Failure is not surfaced as an error: the caller receives returnUrl exactly as on
        // success.
        return new LoaderResponse<>(returnUrl);
    }

    @Override
    public LoaderResponse<String> loadInBackground() {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(getContext().getString(R.string.wte_service_https_url_zennezo));

        UserDataCache userDataCache = UserDataCache.from(AccountManagerHelper.getAccountInfo(getContext(), account));
        // SSO needs an authorized cached user, and then runs when forceSso is set or any auth
        // cookie is missing or empty. An unauthorized user skips the network call even when
        // forceSso is set.
        if (userDataCache.isAuthorized() && (forceSso || !hasAuthCookies(cookies))) {
            new StringBuilder().append("Do SSO, cookies: ").append(cookies);
            // Only this branch defers to the base loader's loadInBackground; the other branch
            // returns without calling it.
            return super.loadInBackground();
        }
        return new LoaderResponse<>(returnUrl);
    }

    public static boolean hasAuthCookies(@Nullable String cookies) {
        // Returns false as soon as one looked-up name maps to an empty or null value. If the map
        // from StringUtils.getCookies has no entries, the loop never runs and the result is true.
        Map<String, String> values = StringUtils.getCookies(cookies, cookieNames);
        for (String name : values.keySet()) {
            if (TextUtils.isEmpty(values.get(name))) {
                return false;
            }
        }
        return true;
    }
}
