/*
 * Callback that receives a single Uri.
 */
package app.adapter2;

import android.net.Uri;

public interface UriListener {

    void onUriReceived(Uri uri);

}
