/*
 * XApiKeyAuthenticator subclass with a fixed name, whose fetchToken returns the same literal
 * string for every context and argument.
 */
package app.hooks;

import android.content.Context;

public final class ImageUploadAuthenticator extends XApiKeyAuthenticator {
    @Override
    public final String getName() {
        return "XApiKeyImageUploadCommandAuthenticator";
    }

    @Override
    public final String fetchToken(Context context, String str) {
        return "YOUR_X_API_KEY";
    }

    public ImageUploadAuthenticator(int i) {
        super(i);
    }
}
