/*
 * Loads a single video entry identified by provider and video id. VideoCommandFactory picks the
 * command for that provider in onSubmitCommand, and the Bundle it yields is turned into a response
 * in onSuccess. The getters expose the constructor arguments so callers can compare an existing
 * loader's request with a new one.
 */
package com.zennezo.net.loaders;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed.VideoEntry;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.net.commands.videos.VideoCommandFactory;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

public class VideoLoader extends AbstractExecutorAsyncLoader<VideoEntry> {

    public VideoLoader(@NonNull Context context,
                       @NonNull String provider,
                       @NonNull String videoId,
                       @Nullable String videoShareUrl,
                       boolean trackingAllowed) {
        super(context);
        this.provider = provider;
        this.videoId = videoId;
        this.videoShareUrl = videoShareUrl;
        this.trackingAllowed = trackingAllowed;
    }

    /**
     * The four fields are declared after the constructor but are all assigned there and never
     * change afterwards.
     */
    @NonNull
    public final String provider;

    @NonNull
    public final String videoId;

    @Nullable
    public final String videoShareUrl;

    public final boolean trackingAllowed;

    @NonNull
    @Override
    public LoaderResponse<VideoEntry> onSuccess(@NonNull Bundle data) {
        // A missing entry is the only sign of failure here; no status check happens first.
        VideoEntry entry = VideoCommandFactory.getEntry(data);
        if (entry != null) {
            return new LoaderResponse<>(entry);
        } else {
            // The status message becomes both the response text and the exception message, and the
            // status code from the same Bundle is passed alongside.
            String error = Status.getMessage(data);
            return new LoaderResponse<>(Status.getStatusCode(data), error, new Exception(error));
        }
    }

    @NonNull
    public String getProvider() {
        return provider;
    }

    @NonNull
    public String getVideoId() {
        return videoId;
    }

    @Nullable
    public String getVideoShareUrl() {
        return videoShareUrl;
    }

    public boolean isTrackingAllowed() {
        return trackingAllowed;
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return VideoCommandFactory.getVideoCommand(
            context, provider, videoId, videoShareUrl, trackingAllowed);
    }
}
