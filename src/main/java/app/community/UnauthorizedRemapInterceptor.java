/*
 * OkHttp interceptor that passes the request on unchanged and rewrites only the response status. A
 * 403 reaches callers as 401, with its body and headers carried over by newBuilder, and every
 * other code is returned as received.
 */
package app.community;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Replaces forbidden response codes with HTTP_UNAUTHORIZED.
 */
public final class UnauthorizedRemapInterceptor implements Interceptor {
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        int httpCode = response.code();
        if (httpCode == HttpURLConnection.HTTP_FORBIDDEN) {
            Response.Builder responseBuilder = response.newBuilder();
            responseBuilder.code(HttpURLConnection.HTTP_UNAUTHORIZED);
            response = responseBuilder.build();
        }
        return response;
    }
}
