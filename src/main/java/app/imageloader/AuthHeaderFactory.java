/*
 * Each call of a() looks up the account profile for the loader's context and returns that
 * account's token, fetched with the WTE_AUTH lock type. PrivateImageModelLoader adds this factory
 * under the x-wte-auth header.
 */
package app.imageloader;

import android.content.Context;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.account.AuthLockType;
import app.account.AuthTokenProvider;

public final class AuthHeaderFactory
implements R2.j_2 {

    public final PrivateImageModelLoader loader;

    public AuthHeaderFactory(PrivateImageModelLoader loader) {
        this.loader = loader;
    }

    @Override
    public String a() {
        Context context = loader.context;
        AccountProfile profile = AccountUtil.getProfile(context);
        return AuthTokenProvider.getAuthToken(context, profile.account, AuthLockType.WTE_AUTH, null);
    }
}
