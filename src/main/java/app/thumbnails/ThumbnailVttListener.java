/*
 * Parses a thumbnail WebVTT response into ThumbnailCue objects for the owning track, then requests
 * each distinct image. Each cue is a "start --> end" line followed by an image line, which may
 * carry a #xywh= crop. Image names are resolved against the directory of the VTT file's URL.
 */
package app.thumbnails;

import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.zennezo.ui.Bounds;
import com.zennezo.ui.feeding.FeedCallbacks;

import app.player3.FullscreenController;
import androidx.media3.extractor.text.webvtt.WebvttParserUtil;

import java.util.ArrayList;

public final class ThumbnailVttListener implements Response.Listener<String>, Response.ErrorListener {
    public final ThumbnailTrack owner;
    private final String requestUrl;

    public ThumbnailVttListener(final ThumbnailTrack owner) {
        this.owner = owner;
        // The URL is captured at construction, so a response for a track that has since been
        // replaced can be recognised.
        this.requestUrl = owner.url;
    }

    @Override
    public void onResponse(final String response) {
        String webVttData = response;
        final ThumbnailTrack owner = this.owner;
        String vttUrl = this.requestUrl;
        // A stale response, whose URL no longer matches the owner's, is dropped without touching
        // cues.
        if (!TextUtils.equals(vttUrl, owner.url)) return;
        ArrayList<ThumbnailCue> cues = new ArrayList<>();

        int indexArrows = webVttData.indexOf("-->");
        while (indexArrows != -1) {
            // Example: "00:00.000 --> 00:05.000\nsprite.jpg#xywh=0,0,160,90\n" gives start 0.0 and
            // end 5.0, and the following line is the image reference. A timing line needs a
            // newline after it, or lineEnd is -1 and substring throws.
            int lineStart = webVttData.lastIndexOf('\n', indexArrows);
            if (lineStart == -1) lineStart = 0;
            int lineEnd = webVttData.indexOf('\n', indexArrows);
            String startTimestamp = webVttData.substring(lineStart, indexArrows);
            String endTimestamp = webVttData.substring(indexArrows + 3, lineEnd);
            startTimestamp = startTimestamp.trim();
            endTimestamp = endTimestamp.trim();
            double start = parseTimestamp(startTimestamp);
            double end = parseTimestamp(endTimestamp);

            int urlEnd = webVttData.indexOf('\n', lineEnd+1);
            if (urlEnd == -1) urlEnd = webVttData.length();
            String url = webVttData.substring(lineEnd, urlEnd);
            url = url.trim();

            int xywhIndex = url.indexOf("#xywh=");
            if (xywhIndex == -1) {
                // Example: the VTT URL "a/b/thumbs.vtt" with the line "frame1.jpg" gives
                // "a/b/frame1.jpg". The VTT URL must contain a '/'.
                String imgUrl = vttUrl.substring(0, vttUrl.lastIndexOf('/')) + "/" + url;
                cues.add(new ThumbnailCue(start, end, null, imgUrl));
            } else {
                Bounds rectBounds = new Bounds();
                int xywhEnd = url.indexOf('\n', xywhIndex);
                if (xywhEnd == -1) xywhEnd = url.length();
                String xywhLine = url.substring(xywhIndex + 6, xywhEnd);
                String[] bounds = xywhLine.split(",");
                // With "0,0,160,90" the four fields get 0, 0, 160 and 90. Fewer than four parts,
                // or non-numeric text, throws.
                rectBounds.left = Integer.parseInt(bounds[0]);
                rectBounds.top = Integer.parseInt(bounds[1]);
                rectBounds.right = Integer.parseInt(bounds[2]);
                rectBounds.bottom = Integer.parseInt(bounds[3]);
                String tempUrl = url.substring(0, xywhIndex);
                tempUrl = tempUrl.substring(tempUrl.lastIndexOf('\n') + 1, xywhIndex);
                tempUrl = tempUrl.trim();
                String imgUrl = android.support.v4.media.c_2.D(vttUrl.substring(0, vttUrl.lastIndexOf('/')), "/", tempUrl);
                cues.add(new ThumbnailCue(start, end, rectBounds, imgUrl));
            }

            // The remaining data starts after the first occurrence of the image line, so the next
            // search finds the following cue's arrow.
            final int findIndex = webVttData.indexOf(url);
            webVttData = webVttData.substring(findIndex + url.length());
            indexArrows = webVttData.indexOf("-->");
        }

        owner.cues = cues;

        final ArrayList<String> mRemoteUrls = new ArrayList<>();
        // Cues that share a sprite cause one fetch only, and the list keeps first-seen order.
        for (ThumbnailCue cue : cues) {
            if (!mRemoteUrls.contains(cue.url)) {
                mRemoteUrls.add(cue.url);
            }
        }

        for (String remoteUrl : mRemoteUrls) {
            if (FullscreenController.handler == null) {
                FullscreenController.handler = FeedCallbacks.createRequestQueue(owner.context);
            }
            // Maximum width and height of 0 let Volley decode the image at full size. Success and
            // error go to separate listener instances for the same URL.
            FullscreenController.handler.add(new ImageRequest(remoteUrl, new ThumbnailImageListener(owner, remoteUrl), 0, 0, ImageView.ScaleType.CENTER, null, new ThumbnailImageListener(owner, remoteUrl)));
        }
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        Log.e("JWPlayer", "Error loading webVttData for: " + this.owner.url);
    }

    /** A WebVTT timestamp ("mm:ss.ttt" or "hh:mm:ss.ttt") in seconds: "01:02.500" gives 62.5. */
    public static double parseTimestamp(final String timestamp) {
        return WebvttParserUtil.parseTimestampUs(timestamp) / 1_000_000.0;
    }
}
