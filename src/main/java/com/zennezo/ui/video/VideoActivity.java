package com.zennezo.ui.video;

import android.app.PictureInPictureParams;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Rational;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.PlayerState;
import com.zennezo.ZenneZoConfig;
import com.zennezo.content.model.ContentType;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.net.commands.videos.ProviderVideoCommand;
import com.zennezo.ui.BaseActivity;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ads2.ContentEntry;
import app.error.MappingUtils;

/**
 * Plays a playlist of feed entries full screen in VideoJwPlayerFragment. The put methods fill the
 * launch extras: the entries and the start index, the tracking placement and the ad unit with its
 * targeting. Leaving the screen while a video plays continues it in picture-in-picture.
 */
public class VideoActivity extends BaseActivity {

    public static final String TAG = VideoActivity.class.getName();

    public static final String EXTRA_ENTRIES = TAG + ".ENTRIES";
    public static final String EXTRA_START_INDEX = TAG + ".START_INDEX";
    public static final String EXTRA_TRACKING_SOURCE = TAG + ".TRACKING_SOURCE";
    /**
     * The ad unit that the IMA ad tag is built for.
     */
    public static final String EXTRA_AD_TAG_SOURCE = TAG + ".AD_TAG_SOURCE";
    /**
     * Callers reading the ad unit back from the extras read it under the same key.
     */
    public static final String EXTRA_AD_UNIT_ID = EXTRA_AD_TAG_SOURCE;
    public static final String EXTRA_AD_EXTRAS = TAG + ".AD_EXTRAS";
    public static final String EXTRA_ADS_ENABLED = TAG + ".ADS_ENABLED";
    /**
     * An argument of an article screen naming the placement its videos are tracked under.
     */
    public static final String CALLER_PLACEMENT_KEY = TAG + ".CALLER_PLACEMENT";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the restored fragment is kept, so only one player is attached.
        if (fm.findFragmentByTag(VideoJwPlayerFragment.TAG) == null) {
            fm.beginTransaction()
                    .add(R.id.video_content,
                            VideoJwPlayerFragment.getInstance(getIntent().getExtras()),
                            VideoJwPlayerFragment.TAG)
                    .commit();
        }
    }

    /**
     * Leaving the screen while a video plays (not an ad) keeps it playing in picture-in-picture.
     */
    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        Fragment f = getSupportFragmentManager().findFragmentByTag(VideoJwPlayerFragment.TAG);
        if (f instanceof VideoJwPlayerFragment && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VideoJwPlayerFragment vf = (VideoJwPlayerFragment) f;
            JWPlayer player = vf.getPlayer();
            if (player != null && player.getState() == PlayerState.PLAYING && !vf.isInAdBreak()) {
                enterPictureInPictureMode(new PictureInPictureParams.Builder()
                        .setAspectRatio(new Rational(16, 9))
                        .build());
            }
        }
    }

    /**
     * The toolbar is hidden while the video is shown in picture-in-picture.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode,
            @NonNull Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        findViewById(R.id.toolbar).setVisibility(isInPictureInPictureMode ? android.view.View.GONE :
                android.view.View.VISIBLE);
    }

    /**
     * Tracking is allowed only when every entry of the playlist allows it.
     */
    public static boolean isTrackingAllowed(@Nullable List<PregnancyFeed.Entry> entries) {
        if (entries != null) {
            for (PregnancyFeed.Entry e : entries) {
                if (!e.trackingAllowed) {
                    return false;
                }
            }
        }
        return true;
    }

    // Playlist

    /**
     * The entries to play, starting with the one at startIndex. Entries of the older content model
     * (app.ads2) are handed on as feed entries.
     */
    public static void putPlaylist(@NonNull Bundle args, int startIndex, @NonNull List<?> entries) {
        args.putParcelableArrayList(EXTRA_ENTRIES, toFeedEntries(entries));
        args.putInt(EXTRA_START_INDEX, startIndex);
    }

    public static void putVideos(@NonNull Bundle args, int startIndex, @NonNull List<?> videos) {
        putPlaylist(args, startIndex, videos);
    }

    public static void putFeed(@NonNull Bundle args, int startIndex, @NonNull List<?> entries) {
        putPlaylist(args, startIndex, entries);
    }

    public static void putItems(@NonNull Bundle args, int startIndex, @NonNull List<?> entries) {
        putPlaylist(args, startIndex, entries);
    }

    /**
     * A playlist of one video. A sponsored article's video plays without ads.
     */
    public static void putSingleFeed(@NonNull Bundle args, @NonNull Parcelable video, boolean sponsored) {
        putPlaylist(args, 0, Collections.singletonList(video));
        args.putBoolean(EXTRA_ADS_ENABLED, !sponsored);
    }

    public static void fromNativeVideo(@NonNull Bundle args, @NonNull PregnancyFeed.VideoEntry video,
            boolean sponsored) {
        putSingleFeed(args, video, sponsored);
    }

    /**
     * Feed entries as they are; an app.ads2 entry is converted field by field (its parcel layout
     * differs: its link would land in the cover image): a video as the video commands convert it,
     * another entry with its id, texts, image and link.
     */
    @NonNull
    public static ArrayList<PregnancyFeed.Entry> toFeedEntries(@NonNull List<?> entries) {
        ArrayList<PregnancyFeed.Entry> result = new ArrayList<>(entries.size());
        for (Object o : entries) {
            if (o instanceof PregnancyFeed.Entry) {
                result.add((PregnancyFeed.Entry) o);
            } else if (o instanceof app.ads2.VideoEntry) {
                result.add(ProviderVideoCommand.toEntry((app.ads2.VideoEntry) o, true));
            } else if (o instanceof ContentEntry) {
                ContentEntry e = (ContentEntry) o;
                result.add(new PregnancyFeed.Entry(ContentType.valueOf(MappingUtils.getContentTypeName(e.contentType)))
                        .setGuid(e.url)
                        .setTitle(e.title)
                        .setDescription(e.description)
                        .setCoverImageUrl(e.imageUrl)
                        .setLink(e.linkUrl));
            } else {
                throw new IllegalArgumentException("Not a feed entry: " + o);
            }
        }
        return result;
    }

    // Tracking

    /**
     * Section and screen of the placement the video was opened from, and its source (e.g.
     * "Video_carousel", "Inline_article").
     */
    public static void putTrackingParams(@NonNull Bundle args, @Nullable String section,
            @Nullable String screen, @Nullable String source) {
        args.putString(ZenneZoConfig.Intent.EXTRA_TRACKING_SECTION, section);
        args.putString(ZenneZoConfig.Intent.EXTRA_TRACKING_SCREEN, screen);
        args.putString(EXTRA_TRACKING_SOURCE, source);
    }

    public static void putTrackingArgs(@Nullable String section, @Nullable String screen,
            @NonNull Bundle args, @Nullable String source) {
        putTrackingParams(args, section, screen, source);
    }

    public static void putPlacement(@Nullable String section, @Nullable String screen,
            @NonNull Bundle args, @Nullable String source) {
        putTrackingParams(args, section, screen, source);
    }

    public static void putTracking(@Nullable String section, @Nullable String screen,
            @NonNull Bundle args, @Nullable String source) {
        putTrackingParams(args, section, screen, source);
    }

    /**
     * Like putTrackingParams, but the section, screen and source that the given screen arguments
     * hold win over the defaults.
     */
    public static void putTrackingParamsOpt(@NonNull Bundle args, @NonNull Bundle screenArgs,
            @Nullable String section, @Nullable String screen, @Nullable String source) {
        putTrackingParams(args,
                screenArgs.getString(ZenneZoConfig.Intent.EXTRA_TRACKING_SECTION, section),
                screenArgs.getString(ZenneZoConfig.Intent.EXTRA_TRACKING_SCREEN, screen),
                screenArgs.getString(CALLER_PLACEMENT_KEY, source));
    }

    // Ads

    /**
     * The ad unit the pre-roll ad tag is built for, and its custom targeting.
     */
    public static void putAdsExtras(@NonNull Bundle args, @Nullable String adUnitId,
            @Nullable Bundle adExtras) {
        args.putString(EXTRA_AD_TAG_SOURCE, adUnitId);
        args.putBundle(EXTRA_AD_EXTRAS, adExtras);
    }

    public static void putAdArgs(@NonNull Bundle args, @Nullable String adUnitId,
            @Nullable Bundle adExtras) {
        putAdsExtras(args, adUnitId, adExtras);
    }

    public static void putAdParams(@NonNull Bundle args, @Nullable String adUnitId,
            @Nullable Bundle adExtras) {
        putAdsExtras(args, adUnitId, adExtras);
    }

    public static void putAdUnit(@NonNull Bundle args, @Nullable String adUnitId,
            @Nullable Bundle adExtras) {
        putAdsExtras(args, adUnitId, adExtras);
    }

    public static void putAdExtras(@NonNull Bundle args, @Nullable String adUnitId,
            @Nullable Bundle adExtras) {
        putAdsExtras(args, adUnitId, adExtras);
    }
}
