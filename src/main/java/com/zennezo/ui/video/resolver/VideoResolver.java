package com.zennezo.ui.video.resolver;

import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.utils.network.NetworkUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Base for resolving the video data of one feed entry at a list position. Outcomes are reported
 * through Callback.
 */
public abstract class VideoResolver {

    public interface Callback {
        /**
         * Ask provider to resolve the video data.
         *
         * @param position - a position.
         * @param entry    - a loaded {@link PregnancyFeed.Entry}.
         */
        void startResolving(int position, @NonNull PregnancyFeed.Entry entry);

        /**
         * Report a successfully resolved {@link PregnancyFeed.Entry}.
         *
         * @param position      - a position.
         * @param resolvedEntry - a resolved {@link PregnancyFeed.Entry}.
         */
        void onResolved(int position, @Nullable PregnancyFeed.Entry resolvedEntry);

        /**
         * Report a failed attempt to resolve the video data.
         *
         * @param position - a position.
         * @param error    - an error code of the {@link Error} type.
         */
        void onResolveError(int position, int error);

        /**
         * @return Requires a {@link LoaderManager} to provide an asynchronous work.
         */
        @NonNull
        LoaderManager getLoaderManager();

        /**
         * @return Returns a non-null {@link Context} to work with.
         */
        @NonNull
        Context requireContext();
    }

    /**
     * Batch counterpart of Callback, handed to MultiResolver by VideoResolverFactory.
     */
    public interface Callback2 {
        /**
         * Ask provider to resolve the video data.
         */
        void startResolving();

        /**
         * Report a successfully resolved {@link PregnancyFeed.Entry}s.
         * {@code position[e1, e2, e3 ...]}
         *
         * @param positions     - positions.
         * @param entries - a loaded {@link PregnancyFeed.Entry}s.
         * @param errors          - errors occurred during resolving.
         * @param results          - a {@link PregnancyFeed.Entry}s resolve result
         */
        void onResolved(
                final int[] positions,
                @NonNull final PregnancyFeed.Entry[] entries,
                final int[] results,
                final int[] errors
        );

        /**
         * @return Requires a {@link LoaderManager} to provide an asynchronous work.
         */
        @NonNull
        LoaderManager getLoaderManager();

        /**
         * @return Returns a non-null {@link Context} to work with.
         */
        @NonNull
        Context requireContext();
    }

    /**
     * Failure codes are non-zero. NO_ERROR (0) is the only success value.
     */
    public static final int ERROR_NO_CONNECTION = 1;
    public static final int ERROR_UNSUPPORTED = 2;
    public static final int ERROR_OTHER = 3;

    public static final int NO_ERROR = 0;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {
            NO_ERROR,
            ERROR_NO_CONNECTION,
            ERROR_OTHER,
            ERROR_UNSUPPORTED})
    public @interface Error {
    }

    @NonNull
    public final Callback callback;
    @NonNull
    public final PregnancyFeed.Entry entry;
    public final int position;

    public VideoResolver(@NonNull final Callback callback,
                            @NonNull PregnancyFeed.Entry entry,
                            final int position) {
        this.callback = callback;
        this.entry = entry;
        this.position = position;
    }

    public abstract void resolve(@Error int error);

    /**
     * Network-recoverable codes are checked first, so they map to ERROR_NO_CONNECTION even if they
     * equal 415. Otherwise 415 gives ERROR_UNSUPPORTED and every other code gives ERROR_OTHER.
     * NO_ERROR is never returned, even for 0.
     */
    @Error
    public static int classifyError(int errorCode) {
        if (NetworkUtils.isNetworkRecoverableError(errorCode)) {
            return ERROR_NO_CONNECTION;
        } else if (errorCode == 415) {
            return ERROR_UNSUPPORTED;
        }
        return ERROR_OTHER;
    }

    @NonNull
    public static String toReadableError(@Error int error) {
        switch (error) {
            case ERROR_NO_CONNECTION:
                return "NO_CONNECTION";
            case ERROR_UNSUPPORTED:
                return "UNSUPPORTED";
            case ERROR_OTHER:
                return "OTHER";
            default:
                return "UNKNOWN[" + error + "]";
        }
    }

    @NonNull
    public Callback getCallback() {
        return callback;
    }

    @NonNull
    public PregnancyFeed.Entry getEntry() {
        return entry;
    }

    public int getPosition() {
        return position;
    }
}
