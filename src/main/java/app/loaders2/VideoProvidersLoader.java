/*
 * Queries video id and provider pairs for one user and returns them as a sorted StringPairArray.
 * The query does not use the userId, videoIds and providers the loader keeps.
 * AbstractVideoLoader.requestLoad reads them to decide whether a new request differs from the one
 * this loader was built for.
 */
package app.loaders2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;

import app.ads2.StringPair;
import app.ads2.StringPairArray;

import com.zennezo.utils.ConvertingCursorLoader;

/**
 * This loader fetches videos providers for particular user.
 */
public final class VideoProvidersLoader extends ConvertingCursorLoader {
    public final long userId;
    public final String[] videoIds;
    public final String[] providers;

    public static final int DEFAULT_VALUE = 0;

    public VideoProvidersLoader(Context context, Uri contentUri, long userId,
                                String[] selectionArgs, String[] providers, String[] videoIds) {
        super(
                context,
                // Content uri.
                contentUri,
                // Projection.
                new String[] {
                        "video_id", "video_provider"
                },
                // Selection.
                "user_id=?" ,
                // Selection args.
                selectionArgs,
                // Order.
                null
        );
        this.userId = userId;
        this.videoIds = videoIds;
        this.providers = providers;
    }

    @Override
    public final Object convertCursor(Cursor cursor) {
        final int cursorLen = cursor.getCount();
        String videoIds[] = new String[cursorLen];
        String providers[] = new String[cursorLen];
        int i = 0;
        while (cursor.moveToNext()) {
            videoIds[i] = cursor.getString(0);
            providers[i++] = cursor.getString(1);
        }
        StringPair[] sps = new StringPair[cursorLen];
        for (i = 0; i < cursorLen; i++) {
            sps[i] = new StringPair(videoIds[i], providers[i]);
        }
        // Sorting by StringPair's natural order makes the result independent of row order.
        Arrays.sort(sps);
        return new StringPairArray(sps);
    }
}
