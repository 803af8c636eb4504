/*
 * A single loader with three query shapes, each chosen by one constructor. Mode 0 reads the saved
 * position of a discussion. Mode 1 reads a user's content items newest first, leaving out two
 * video item types. Mode 2 runs any query the caller supplies and reads the rows as a feed page of
 * topics. convertCursor switches on the mode fixed at construction to decide how the cursor
 * becomes the result.
 */
package app.loaders2;

import app.feed.model.FeedPage;
import app.feed.model.GroupTypeCodec;
import app.feed.model.PositionData;
import app.feed.model.Topic2;
import app.sync2.DiscussionLastPosition;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.zennezo.content.commands.CommandHelpers;
import com.zennezo.utils.ConvertingCursorLoader;
import com.zennezo.utils.restorerecords.TopicsCursorHelper;

public final class ContentCursorLoader extends ConvertingCursorLoader {
    public static final String[] POSITION_PROJECTION = {
            "position",
            "root_position",
            "reply_position"
    };

    public static final String[] TOPIC_PROJECTION = {
            "_id",
            "guid",
            "item_type",
            "title",
            "desc",
            "icon_url",
            "link",
            "created_at"
    };

    /**
     * 0, 1 or 2, set once by whichever constructor ran; convertCursor treats any other value like
     * 2.
     */
    public final int mode;

    public ContentCursorLoader(Context context, long userId, int groupType, String discussionId) {
        super(
            context,
            DiscussionLastPosition.CONTENT_URI,
            POSITION_PROJECTION,
            "guid=? AND user_id=? AND group_type=?",
            new String[] {
                discussionId,
                String.valueOf(userId),
                GroupTypeCodec.encode(groupType)
            },
            null
        );
        mode = 0;
    }

    public ContentCursorLoader(FragmentActivity context, Uri uri, long userId) {
        super(
            context,
            uri,
            TOPIC_PROJECTION,
            "user_id=? AND item_type NOT IN (?,?)",
            new String[]{
                String.valueOf(userId),
                "VIDEO_IGN",
                "VIDEO_BRIGHTCOVE"
            },
            "created_at DESC"
        );
        mode = 1;
    }

    public ContentCursorLoader(Context context, Uri uri, String[] projection,
                               String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        mode = 2;
    }

    @Override
    public Object convertCursor(Cursor cursor) {
        Object result;
        switch (mode) {
            case 0: {
                //
                // Positions
                //
                PositionData positionData;
                if (cursor.moveToFirst()) {
                    // Columns follow POSITION_PROJECTION. A null position becomes 0, while a null
                    // root or reply position becomes -1.
                    int position = !cursor.isNull(0) ? cursor.getInt(0) : 0;
                    int rootPosition = cursor.isNull(1) ? -1 :
                            cursor.getInt(1);
                    int childPosition = !cursor.isNull(2) ? cursor.getInt(2) :
                            -1;
                    positionData = new PositionData(position, rootPosition, childPosition);
                } else {
                    // When no row is saved the result is null, not a default position.
                    positionData = null;
                }
                result = positionData;
                break;
            }
            case 1:
                //
                // Content items, excluding VIDEO_IGN and VIDEO_BRIGHTCOVE.
                //
                result = CommandHelpers.fromCursor(cursor);
                break;
            default: {
                //
                // Generic Content
                //
                FeedPage page = new FeedPage(Topic2.class);
                // The page is always marked as page 1 with more available, whatever the cursor
                // held.
                page.pageNumber = 1;
                page.hasMore = true;
                TopicsCursorHelper cursorHelper = new TopicsCursorHelper(getContext(), cursor);
                while (cursor.moveToNext()) {
                    // Each row the helper reads is cast to Topic2; any other type throws
                    // ClassCastException.
                    page.addItem((Topic2) cursorHelper.read(cursor));
                }
                result = page;
            }
        }
        return result;
    }
}
