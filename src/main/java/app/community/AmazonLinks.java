/*
 * Holds one fixed URI, parsed once when the class loads.
 */
package app.community;

import android.net.Uri;

public abstract class AmazonLinks {
    public static final Uri BABY_REGISTRY_URI =
            Uri.parse("https://amazon.com/baby-reg/vfa/APP?tag=AFFILIATE_TAG_PLACEHOLDER");
}
