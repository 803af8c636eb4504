package app.community;

import android.text.TextUtils;

public final class UserAgentInterceptor implements z9.A_2 {
    @Override
    public final z9.O_2 intercept(z9.z_2 chain) {
        E9.g_2 realChain = (E9.g_2) chain;
        z9.J_2 request = realChain.e;
        String userAgent = request.a("User-Agent");
        // A missing or empty header falls back to "okhttp", so the app suffix below always has a
        // base value.
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = "okhttp";
        }
        userAgent = android.support.v4.media.c_2.m(userAgent, "_app_a_7.85");
        z9.I requestBuilder = request.b();
        requestBuilder.c("User-Agent", userAgent);
        return realChain.b(requestBuilder.b());
    }
}
