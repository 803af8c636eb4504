/*
 * Describes the "jwplayer" provider (id 5) as a migration target. It loads id mappings from CSV
 * files for a Brightcove source (loadVideoIds) or an IGN source (loadFallbackIds), and it cannot
 * itself act as a migration source.
 */
package com.zennezo.content.commands;

import android.content.Context;
import android.os.Parcelable;

import androidx.fragment.app.b_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class JwPlayerVideoProvider
        extends VideoProviderSource {

    public static final Parcelable.Creator<JwPlayerVideoProvider> CREATOR =
            new b_2(17);

    public JwPlayerVideoProvider() {}

    @Override
    public final Map loadVideoIds(Context context) {
        LegacyIdMappingCommand command = new LegacyIdMappingCommand("csv/video_ids_brightcove_jw.csv", 41);
        // idMap is read only after execute returns; a null idMap becomes an empty map, so no row
        // gets a new id.
        command.execute(context, null);
        HashMap map = command.idMap;
        if (map != null) {
            return map;
        }
        return Collections.EMPTY_MAP;
    }

    @Override
    public final int getProviderId() {
        return 5;
    }

    @Override
    public final Map loadIdsFrom(Context context, VideoProviderSource targetSource) {
        // Any migration that uses this provider as its source throws here.
        throw new UnsupportedOperationException();
    }

    @Override
    public final Map loadFallbackIds(Context context) {
        // Same loading path as loadVideoIds, but reading the second CSV file.
        final LegacyIdMappingCommand command = new LegacyIdMappingCommand("csv/video_ids_ing_jw.csv", 591);
        command.execute(context, null);
        HashMap map = command.idMap;
        if (map != null) {
            return map;
        }
        return Collections.EMPTY_MAP;
    }

    @Override
    public final String getProviderName() {
        return "jwplayer";
    }

    @Override
    public final boolean isUpdatable() {
        return false;
    }
}
