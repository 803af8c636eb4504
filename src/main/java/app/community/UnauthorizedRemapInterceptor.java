package app.community;

import java.net.HttpURLConnection;

/**
 * Replaces forbidden response codes with HTTP_UNAUTHORIZED.
 */
public final class UnauthorizedRemapInterceptor implements z9.A_2 {
    @Override
    public final z9.O_2 intercept(z9.z_2 chain) {
        E9.g_2 realChain = (E9.g_2) chain;
        z9.J_2 request = realChain.e;
        String url = request.a.i;
        z9.O_2 response = realChain.b(request);
        int httpCode = response.d;
        // Only 403 is rewritten, and every other response is returned as received.
        if (httpCode == HttpURLConnection.HTTP_FORBIDDEN) {
            z9.N_2 responseBuilder = response.k();
            responseBuilder.c = HttpURLConnection.HTTP_UNAUTHORIZED;
            response = responseBuilder.a();
        }
        return response;
    }
}
