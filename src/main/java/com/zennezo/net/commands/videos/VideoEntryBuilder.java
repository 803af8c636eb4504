/*
 * Builds a VideoEntry from the values gathered in the inherited EntryBuilder fields, adding a
 * content type and content URI fixed when the builder is created. A title and a video URL are both
 * required; without either the builder logs an error and returns null, so every caller must handle
 * null.
 */
package com.zennezo.net.commands.videos;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.ContentType;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.Subtitle;
import com.zennezo.utils.PregnancyController;
import com.zennezo.utils.log.Log;

public class VideoEntryBuilder extends EntryBuilder<PregnancyFeed.VideoEntry> {

    @NonNull
    public final ContentType contentType;
    @Nullable
    public final String contentUri;

    public VideoEntryBuilder(
            @NonNull ContentType contentType,
            @Nullable String contentUri,
            boolean trackingAllowed) {
        this.contentType = contentType;
        this.contentUri = contentUri;
        // Stored in the inherited field so build can copy it into the entry.
        this.mTrackingAllowed = trackingAllowed;
    }

    @Nullable
    @Override
    public PregnancyFeed.VideoEntry build() {
        // TextUtils.isEmpty treats null and "" alike, so a missing title or URL leads to the null
        // branch.
        if (!TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mVideoUrl)) {
            // Read once into a local; a null value becomes an empty array, so a built entry never
            // carries null subtitles.
            Subtitle[] subtitles = mSubtitles;
            // The title is used as both video name and title, and the video URL becomes the link.
            // The content type label is "Weekly video" when the week passes
            // PregnancyController.isValidPregnancyWeek, otherwise "Video".
            return (PregnancyFeed.VideoEntry) new PregnancyFeed.VideoEntry(contentType)
                    .setSubtitles(subtitles == null ? new Subtitle[0] : subtitles)
                    .setDuration(mDuration)
                    .setVideoName(mTitle)
                    .setVideoContentUri(this.contentUri)
                    .setVideoContentType(PregnancyController.isValidPregnancyWeek(mWeek)
                            ? "Weekly video" : "Video")
                    .setWeek(mWeek)
                    .setGuid(mId)
                    .setTitle(mTitle)
                    .setDescription(mDescription)
                    .setCoverImageUrl(mImageUrl)
                    .setLink(mVideoUrl)
                    .setTrackingAllowed(mTrackingAllowed);
        } else {
            Log.e("VideoEntryBuilder", "Cannot build a video: " + this.toString());
            return null;
        }
    }

}
