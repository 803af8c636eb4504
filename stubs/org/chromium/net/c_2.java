// Stand-in for the renamed interface org.chromium.net.c_2: a listener told of a chosen URI.
// Implementers that are never handed a URI may leave it as it is.
package org.chromium.net;

import android.net.Uri;

public interface c_2 {
    default void p(Uri uri) {
    }
}
