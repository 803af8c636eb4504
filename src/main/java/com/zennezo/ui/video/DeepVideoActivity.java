package com.zennezo.ui.video;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;

import com.zennezo.ZenneZoConfig;
import com.zennezo.ui.BaseOverlayActivity;
import com.zennezo.ui.fragment.FragmentCallbacks;
import com.zennezo.ui.fragment.MultiCallbacks;
import com.zennezo.utils.PregnancyWeek;

import java.util.List;

import constants.Extras;

/**
 * Opens the app's video links in VideoActivity: wte-app://app/videos/&lt;week&gt; plays the videos
 * of a pregnancy week, and wte-app://app/videos/&lt;provider&gt;/&lt;id&gt;?playlist_id=&lt;playlist&gt;
 * plays one video, inside its playlist when one is given (the links of video notifications). It
 * shows progress while the videos load, then finishes.
 */
public class DeepVideoActivity extends BaseOverlayActivity {

    /**
     * Whether the video's article is loaded with the playlist; on unless set false.
     */
    public static final String EXTRA_OPEN_ARTICLE = DeepVideoActivity.class.getName() + ".OPEN_ARTICLE";

    public static final int SOURCE_WEEK = 0;
    public static final int SOURCE_PROVIDER = 1;

    /**
     * SOURCE_WEEK for a link to a valid week's videos, SOURCE_PROVIDER for a link to one video of a
     * provider the app can play, else -1.
     */
    public static int parseSource(@Nullable Uri link) {
        if (link == null) {
            return -1;
        }
        Uri root = ZenneZoConfig.Intent.WTE_APP_URI_VIDEOS;
        if (!root.getScheme().equals(link.getScheme()) || !TextUtils.equals(root.getHost(), link.getHost())) {
            return -1;
        }
        List<String> segments = link.getPathSegments();
        List<String> rootSegments = root.getPathSegments();
        int n = rootSegments.size();
        if (segments.size() <= n || !segments.subList(0, n).equals(rootSegments)) {
            return -1;
        }
        if (segments.size() == n + 1) {
            try {
                int week = Integer.parseInt(segments.get(n));
                return PregnancyWeek.isValidWeek(week) ? SOURCE_WEEK : -1;
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        if (segments.size() == n + 2 && ZenneZoConfig.Video.isSupportedProvider(segments.get(n))
                && !TextUtils.isEmpty(segments.get(n + 1))) {
            return SOURCE_PROVIDER;
        }
        return -1;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri link = getIntent().getData();
        int source = parseSource(link);
        if (source == -1) {
            handleIntentDeepLink(false);
            return;
        }
        setProgressVisible(true);
        List<String> segments = link.getPathSegments();
        int n = ZenneZoConfig.Intent.WTE_APP_URI_VIDEOS.getPathSegments().size();
        LoaderManager lm = LoaderManager.getInstance(this);
        if (source == SOURCE_WEEK) {
            Bundle args = new Bundle(2);
            args.putInt("WEEK", Integer.parseInt(segments.get(n)));
            args.putParcelable(Extras.EXTRA_ACCOUNT, getAccount());
            lm.initLoader(0, args, new MultiCallbacks(this, 22));
        } else {
            Bundle args = new Bundle(4);
            args.putString("VIDEO_PROVIDER", segments.get(n));
            args.putString("VIDEO_ID", segments.get(n + 1));
            args.putString("PLAYLIST_ID", link.getQueryParameter("playlist_id"));
            args.putBoolean(EXTRA_OPEN_ARTICLE, getIntent().getBooleanExtra(EXTRA_OPEN_ARTICLE, true));
            lm.initLoader(0, args, new FragmentCallbacks(this, 7));
        }
    }
}
