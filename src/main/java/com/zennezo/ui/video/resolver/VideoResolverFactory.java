/*
 * Picks the EntryResolver subtype for a feed entry and, for a batch, wraps one resolver per entry
 * in a MultiResolver.
 */
package com.zennezo.ui.video.resolver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.ContentType;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.Video;

public final class VideoResolverFactory {

    @NonNull
    public static EntryResolver selectResolver(
            @NonNull final VideoResolver.Callback callback,
            @Nullable final PregnancyFeed.Entry entry,
            final int position
    ) {
        // Checks run in order. A VideoEntry wins before its content type is looked at. A
        // WEB_ARTICLE ContentEntry with a Video goes to ProviderVideoResolver with the video's
        // provider and id, and other WEB_ARTICLE entries go to WebArticleResolver. A null entry or
        // any other type falls through to GenericResolver, which then receives the null entry.
        if (entry != null) {
            if (entry instanceof PregnancyFeed.VideoEntry) {
                return new VideoEntryResolver(callback, (PregnancyFeed.VideoEntry) entry, position);
            } else if (entry.getContentType() == ContentType.WEB_ARTICLE) {
                if (entry instanceof PregnancyFeed.ContentEntry) {
                    Video video = ((PregnancyFeed.ContentEntry) entry).getVideo();
                    if (video != null) {
                        return new ProviderVideoResolver(
                                callback,
                                entry,
                                video.getProvider(),
                                video.getId(),
                                position);
                    }
                }
                return new WebArticleResolver(callback, entry, position);
            }
        }
        return new GenericResolver(callback, entry, position);
    }

    @NonNull
    public static VideoResolver createResolver(
            @NonNull final VideoResolver.Callback callback,
            @Nullable final PregnancyFeed.Entry entry,
            final int position
    ) {
        return selectResolver(callback, entry, position);
    }

    @NonNull
    public static VideoResolver createResolver(
            @NonNull final VideoResolver.Callback2 callback2,
            @NonNull final PregnancyFeed.Entry[] entries,
            final int[] positions
    ) {
        // positions is read in step with entries, so it must hold at least entries.length values
        // or the loop throws ArrayIndexOutOfBoundsException.
        final int count = entries.length;
        if (count == 0) {
            throw new IllegalArgumentException("Entries are missing");
        }
        final MultiResolver mr = new MultiResolver(callback2);
        EntryResolver[] resolvers = new EntryResolver[count];
        for (int i = 0; i < count; i++) {
            PregnancyFeed.Entry entry = entries[i];
            int position = positions[i];
            // Each child gets the MultiResolver's callback rather than callback2, so single
            // results pass through mr; for entries [videoEntry, null] and positions [3, 7], the
            // children are a VideoEntryResolver for 3 and a GenericResolver for 7.
            resolvers[i] = selectResolver(mr.getCallback(), entry, position);
        }
        mr.setResolvers(resolvers);
        return mr;
    }
}
