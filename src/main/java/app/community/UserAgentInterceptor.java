/*
 * Appends a fixed app suffix to the User-Agent of every outgoing request and sends the rebuilt
 * request on. When the header is missing or empty, "okhttp" is used as the base.
 */
package app.community;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class UserAgentInterceptor implements Interceptor {
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String userAgent = request.header("User-Agent");
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = "okhttp";
        }
        userAgent = userAgent + "_app_a_7.85";
        Request.Builder requestBuilder = request.newBuilder();
        requestBuilder.header("User-Agent", userAgent);
        return chain.proceed(requestBuilder.build());
    }
}
