/*
 * Groups a content entry, an extras Bundle, a tag and ad settings in final fields, so they can be
 * passed as one value.
 */
package app.loaders;

import app.ads2.ContentEntry;
import content.articles.AdSettings;

import android.os.Bundle;

public final class RequestArgs {
    public final AdSettings config;
    public final Bundle extras;
    public final ContentEntry request;
    public final String tag;

    public RequestArgs(ContentEntry contentEntry, Bundle bundle, String str, AdSettings adSettings) {
        this.request = contentEntry;
        this.extras = bundle;
        this.tag = str;
        this.config = adSettings;
    }
}
