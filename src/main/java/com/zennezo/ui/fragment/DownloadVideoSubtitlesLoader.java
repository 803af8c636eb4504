/*
 * Downloads subtitle text for one video in the background. Helper.load stores the video url and
 * Subtitle array in a Bundle, and the Helper's callbacks rebuild a loader from that Bundle.
 * loadInBackground fetches each subtitle url through fetchSubtitleText and packs the successful
 * downloads into a Response. onLoadFinished hands that Response to the abstract onSubtitleUri, and
 * a loader whose result carries an exception is destroyed before its data is passed on.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.commons.utils.AsyncLoader;
import com.zennezo.content.AssetsContentProvider;
import com.zennezo.content.model.Subtitle;
import com.zennezo.net.commands.HttpServiceCommand;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.utils.BaseLoaderHelper;
import com.zennezo.utils.BundleUtils;
import com.zennezo.utils.FileUtils;
import com.zennezo.utils.IOUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.log.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * Simple Loader that downloads contents from remote subtitle urls {@link Subtitle}
 * for a particular videoUrl.
 */
public class DownloadVideoSubtitlesLoader extends AsyncLoader<LoaderResponse<DownloadVideoSubtitlesLoader.Response>> {

    /**
     * Response that contains a videoUrl piece and the array of corresponding
     * subtitle contents.
     */
    public static class Response {
        @NonNull
        public final String videoUrl;

        /**
         * Holds one entry per subtitle that downloaded; index i here, in mimeTypes and in locales
         * describes the same subtitle.
         */
        @NonNull
        public final String[] subtitleContents;

        @NonNull
        public final String[] mimeTypes;

        /**
         * Each locale is built from the subtitle's language tag with Locale.forLanguageTag.
         */
        @NonNull
        public final Locale[] locales;

        public Response(@NonNull String videoUrl,
                        @NonNull String[] subtitleContents,
                        @NonNull String[] mimeTypes,
                        @NonNull Locale[] locales) {
            this.videoUrl = videoUrl;
            this.subtitleContents = subtitleContents;
            this.mimeTypes = mimeTypes;
            this.locales = locales;
        }

        @NonNull
        public String[] getSubtitleContents() {
            return subtitleContents;
        }

        @NonNull
        public String getVideoUrl() {
            return videoUrl;
        }

        @NonNull
        public String[] getMimeTypes() {
            return mimeTypes;
        }

        @NonNull
        public Locale[] getLocales() {
            return locales;
        }
    }

    /**
     * Helper.load compares this field and subtitles with new arguments to decide whether to force
     * a reload.
     */
    @NonNull
    public final String videoUrl;

    @NonNull
    public final Subtitle[] subtitles;

    public DownloadVideoSubtitlesLoader(@NonNull Context context,
                                        @NonNull String videoUrl,
                                        @NonNull Subtitle[] subtitles) {
        super(context);
        this.videoUrl = videoUrl;
        this.subtitles = subtitles;
    }

    /**
     * Returns null when the response is unsuccessful, the body is missing or any exception is
     * thrown, and logs the exception; the body is closed in every case, and successful text is
     * decoded as UTF-8.
     */
    @Nullable
    public static String fetchSubtitleText(@NonNull Context context, @NonNull String url) {
        okhttp3.Response response = null;
        ResponseBody body = null;
        String subtitleText = null;
        try {
            OkHttpClient client = HttpServiceCommand.getHttpClient(context, 60_000L, 60_000L);
            // Use OkHttp's own hostname verifier
            client = client.newBuilder().hostnameVerifier(OkHostnameVerifier.INSTANCE).build();

            // execute() blocks until the response arrives, so this must run off the main thread,
            // as it does from loadInBackground.
            response = client.newCall(new Request.Builder().url(url).get().build()).execute();
            body = response.body();
            if (response.isSuccessful() && body != null) {
                subtitleText = IOUtils.streamToString(body.byteStream(), StandardCharsets.UTF_8.name());
            }
        } catch (Exception e) {
            Log.e("DownloadFileCommand", "Unable to download file", e);
        } finally {
            IOUtils.closeQuietly(body);
        }

        return subtitleText;
    }

    @SuppressWarnings("noinspection")
    @Override
    public LoaderResponse<Response> loadInBackground() {
        try {
            Context context = getContext();
            // The lists are sized to the subtitle count as an upper bound, since failed downloads
            // add nothing.
            List<String> fileContentsList = new ArrayList<>(subtitles.length);
            List<String> mimeTypesList = new ArrayList<>(subtitles.length);
            List<Locale> localesList = new ArrayList<>(subtitles.length);
            for (Subtitle subtitle : subtitles) {
                String subtitleUrl = subtitle.getUrl();
                // Get extension from UrlSegment
                String extension = FileUtils.getFileExtension(
                        Uri.parse(subtitleUrl).getLastPathSegment()
                );
                // The mime type comes from the extension of the url's last path segment and is
                // worked out before the download is tried.
                String mimeType = AssetsContentProvider.getMimeType(extension);
                String subtitleText = fetchSubtitleText(context, subtitleUrl);
                // A failed download is skipped in all three lists together: with three subtitles
                // and the second failing, each array has length 2 and holds the first and third.
                if (subtitleText != null) {
                    fileContentsList.add(subtitleText);
                    mimeTypesList.add(mimeType);
                    localesList.add(Locale.forLanguageTag(subtitle.getLanguageTag()));
                }
            }
            return new LoaderResponse<>(
                    new Response(
                            videoUrl,
                            fileContentsList.toArray(new String[fileContentsList.size()]),
                            mimeTypesList.toArray(new String[mimeTypesList.size()]),
                            localesList.toArray(new Locale[localesList.size()])
                    )
            );
        } catch (Exception e) {
            // Any exception discards partial results and yields a response built from 500, an
            // empty string and the exception.
            return new LoaderResponse<>(500, "", e);
        }
    }

    @NonNull
    public Subtitle[] getSubtitles() {
        return subtitles;
    }

    @NonNull
    public String getVideoUrl() {
        return videoUrl;
    }

    public abstract static class Helper extends BaseLoaderHelper {
        /**
         * The keys are prefixed with the Helper class name so they name only this loader's
         * arguments in the Bundle.
         */
        public static final String subtitlesUrlsKey =
                Helper.class.getName() + ".SUBTITLES_URLS";
        public static final String videoUrlKey =
                Helper.class.getName() + ".VIDEO_URL";

        public Helper(@NonNull Context context, @NonNull LoaderManager loaderManager, int loaderId) {
            super(context, loaderManager, loaderId);
        }

        @Override
        public LoaderManager.LoaderCallbacks<?> onCreateLoaderCallback() {
            // Returns the single callbacks field, so creation and results for this helper's loader
            // id all go through it.
            return callbacks;
        }

        public void load(@NonNull String videoUrl, @NonNull Subtitle[] urls) {
            int id = getLoaderId();
            Bundle args = new Bundle(2);
            args.putString(videoUrlKey, videoUrl);
            args.putParcelableArray(subtitlesUrlsKey, urls);
            //noinspection unchecked
            DownloadVideoSubtitlesLoader loader = (DownloadVideoSubtitlesLoader) (Loader<?>)
                    getLoaderManager().getLoader(id);
            // forceLoad is true only when a loader already exists and has a different video url or
            // a subtitle array that differs element by element; with no loader yet it is false.
            boolean forceLoad = loader != null &&
                    (!ObjectsCompat.equals(loader.getVideoUrl(), videoUrl) ||
                            !Arrays.equals(loader.getSubtitles(), urls));
            load(args, forceLoad);
        }

        public LoaderManager.LoaderCallbacks<LoaderResponse<Response>> callbacks =
                new LoaderManager.LoaderCallbacks<LoaderResponse<Response>>() {
                    @Override
                    public void onLoadFinished(@NonNull Loader<LoaderResponse<Response>> loader,
                                               @Nullable LoaderResponse<Response> data) {
                        // Results from loaders with other ids are ignored.
                        if (loader.getId() == getLoaderId()) {
                            onSubtitleUri(loader, data);
                        }
                    }

                    @NonNull
                    @Override
                    public Loader<LoaderResponse<Response>> onCreateLoader(int id, @Nullable Bundle args) {
                        if (id == getLoaderId()) {
                            // These arguments are the ones Helper.load put in the Bundle under the
                            // same keys.
                            String videoUrl = args.getString(videoUrlKey);

                            Subtitle[] subtitles = BundleUtils.getParcelableArray(
                                    args, subtitlesUrlsKey, Subtitle[].class
                            );
                            return new DownloadVideoSubtitlesLoader(getContext(), videoUrl, subtitles);
                        }
                        // Any id other than this helper's gets no loader.
                        return null;
                    }

                    @Override
                    public void onLoaderReset(@NonNull Loader<LoaderResponse<Response>> loader) {
                    }
                };

        public void onSubtitleUri(@NonNull Loader<LoaderResponse<Response>> loader,
                                  @NonNull LoaderResponse<Response> uri) {
            if (uri.getException() != null) {
                // The failed loader is destroyed for its id, but its data is still passed to
                // subclasses.
                LoaderUtils.destroyLoader(getLoaderManager(), loader.getId());
            }
            // Subclasses receive the response data, which they must accept as possibly null.
            onSubtitleUri(uri.getData());
        }

        /**
         * Subclasses consume the downloaded subtitles response, or null if there is none.
         */
        public abstract void onSubtitleUri(@Nullable Response response);
    }
}
