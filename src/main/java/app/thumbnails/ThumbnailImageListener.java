/*
 * Volley callbacks for one thumbnail image URL. A loaded bitmap goes into the owning track's cache
 * under that URL, which is where getThumbnail looks it up. A failure is only logged, so cues using
 * that URL yield no thumbnail.
 */
package app.thumbnails;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ThumbnailImageListener implements Response.Listener<Bitmap>, Response.ErrorListener {
    public final ThumbnailTrack owner;
    public final String url;

    public ThumbnailImageListener(final ThumbnailTrack owner, final String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onResponse(final Bitmap response) {
        this.owner.bitmapCache.put(this.url, response);
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        Log.e("JWPlayer", "Error requesting image for thumbnails from url: ".concat(String.valueOf(this.url)));
    }
}
