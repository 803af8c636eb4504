/*
 * Loads one user's entries from whichever content URI the caller passes, newest first by
 * created_at, leaving out items of type VIDEO_BRIGHTCOVE. convertData hands the cursor to
 * ShallowEntryUtils, which builds the list.
 */
package com.zennezo.content.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zennezo.content.commands.ShallowEntryUtils;
import com.zennezo.content.model.ContentType;
import com.zennezo.content.model.ShallowEntry;
import com.zennezo.utils.CursorConvertLoader;

import java.util.List;

public class ShallowEntriesLoader extends CursorConvertLoader<List<ShallowEntry>> {
    public static final String[] PROJECTION = {
            "_id",
            "guid",
            "item_type",
            "title",
            "desc",
            "icon_url",
            "link",
            "created_at",
    };

    public ShallowEntriesLoader(Context context, Uri contentUri, long userLocalId) {
        // The excluded type is compared by the enum constant's name against item_type, so only
        // rows that store exactly that string are filtered out.
        super(context,
                contentUri,
                PROJECTION,
                "user_id=? AND item_type!=?",
                new String[] {String.valueOf(userLocalId),
                        // Filter videos out
                        ContentType.VIDEO_BRIGHTCOVE.name()},
                "created_at DESC");
    }

    @Override
    public List<ShallowEntry> convertData(Cursor cursor) {
        return ShallowEntryUtils.toEntryList(cursor);
    }
}
