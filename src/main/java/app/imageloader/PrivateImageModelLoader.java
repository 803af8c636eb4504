/*
 * Maps media URIs to image requests that carry an auth header. In mode 0, a accepts a String that
 * starts with "wte-app" and that MediaCursorHelper sees as a media URI; in any other mode it
 * accepts a Uri that MediaCursorHelper accepts. b turns the same model into a URL via
 * buildImageUrl and attaches an AuthHeaderFactory under the x-wte-auth header. It returns what the
 * wrapped modelLoader.b gives for that URL.
 */
package app.imageloader;

import R2.r_2;
import R2.s_2;

import app.breastfeeding.MediaCursorHelper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zennezo.utils.imageloader.PrivateImageGlideModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PrivateImageModelLoader
implements s_2
{
    public final K2.c_2 modelLoader;
    public final Context context;
    public final int mode;

    public PrivateImageModelLoader(Context context, K2.c_2 modelLoader, int mode) {
        this.mode = mode;
        this.modelLoader = modelLoader;
        this.context = context;
    }

    /**
     * Builds the base URL from a string resource, then appends /images/<last path segment>. A size
     * query is added only when width is positive and falls in a listed range, so width 0 yields no
     * size parameter. A missing or empty last segment throws IllegalArgumentException, which b
     * does not catch.
     */
    public static String buildImageUrl(@NonNull Context context,
                                @NonNull Uri uri, int width) {
        String remoteId = uri.getLastPathSegment();
        if (TextUtils.isEmpty(remoteId)) {
            throw new IllegalArgumentException("Unsupported uri =  " + uri);
        }
        Uri.Builder builder = Uri.parse(context.getString(2132017300)).buildUpon()
                .appendPath("images").appendPath(remoteId);
        // Name of the size whose width range contains the requested width
        String mediaSize = null;
        if (width > 0) {
            int[][] sizeRanges = PrivateImageGlideModule.SIZE_RANGES;
            // Ranges are tried in order with inclusive bounds and the first match wins, so with
            // overlapping ranges the earlier name is used. SIZE_NAMES needs an entry for each
            // range index.
            for (int index = 0; index < sizeRanges.length; index++) {
                int[] range = sizeRanges[index];
                if (width >= range[0] && width <= range[1]) {
                    mediaSize = PrivateImageGlideModule.SIZE_NAMES[index];
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(mediaSize)) {
            builder.appendQueryParameter("size", mediaSize);
        }
        return builder.toString();
    }

    @Override
    public boolean a(Object model) {
        switch (mode) {
            case 0: {
                // Throws ClassCastException for non-String models in mode 0. The prefix test runs
                // first, so only matching strings are parsed.
                String stringModel = (String) model;
                return stringModel.startsWith("wte-app") && MediaCursorHelper.isMediaUri(Uri.parse(stringModel));
            }
            default: {
                return MediaCursorHelper.isMediaUri((Uri) model);
            }

        }
    }

    @Override
    public r_2 b(Object model, int width, int height, L2.i_2 options) {
        String imageUrl;
        switch (mode) {
            case 0: {
                String stringModel = (String) model;
                imageUrl = buildImageUrl(context, Uri.parse(stringModel), width);
                break;
            }
            default: {
                Uri uriModel = (Uri) model;
                imageUrl = buildImageUrl(context, uriModel, width);
                break;
            }
        }
        if (imageUrl == null || TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        R2.k headersBuilder = new R2.k();
        AuthHeaderFactory authHeaderFactory = new AuthHeaderFactory(this);
        // Copy the header lists before adding to them
        HashMap copiedHeaders = new HashMap<>(headersBuilder.a.size());
        for (Map.Entry entry : (Set<Map.Entry>) headersBuilder.a.entrySet()) {
            copiedHeaders.put(entry.getKey(), new ArrayList<>((Collection) entry.getValue()));
        }
        headersBuilder.a = copiedHeaders;
        // An existing x-wte-auth list is reused and extended; otherwise a new one is added. The
        // factory itself is stored, and its a() fetches the token only when called.
        List factories = (List) headersBuilder.a.get("x-wte-auth");
        if (factories == null) {
            factories = new ArrayList<>();
            headersBuilder.a.put("x-wte-auth", factories);
        }
        factories.add(authHeaderFactory);
        Map headers = headersBuilder.a;
        R2.m_2 glideHeaders = new R2.m_2(headers);
        R2.h_2 glideUrl = new R2.h_2(imageUrl, glideHeaders);
        List<String> mirrors = Collections.emptyList();
        // Width, height and options go unchanged to the wrapped modelLoader, along with the URL
        // and its headers.
        r_2 loadData = modelLoader.b(glideUrl, width, height, options);
        if (mirrors.isEmpty()) {
            return loadData;
        }
        List<R2.h_2> mirrorUrls = new ArrayList<>(mirrors.size());
        for (String mirror : mirrors) {
            mirrorUrls.add(new R2.h_2(mirror));
        }
        return new r_2(loadData.a, mirrorUrls, loadData.c);

    }
}
