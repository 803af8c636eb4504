/*
 * Shows a full-screen video player: onCreate hosts a player fragment, built from the launching
 * intent's extras, inside a container that a FullscreenHelper controller manages. The activity's
 * PlaybackControls methods forward to that controller, so fragments reach control visibility,
 * fullscreen mode and playback listeners through the activity. Touches on the window's decor view
 * are relayed to the controller. The controller is resumed in onResume and released in onDestroy.
 * attachPlaylist is a static helper for callers building the player's arguments, and
 * attachBaseContext can reroute audio-service lookups to the application context.
 */
package com.zennezo.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;

import com.zennezo.app.config.AppConfig;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.ui.fragment.VideoPlayerFragment;
import com.zennezo.utils.EntryComparator;
import com.zennezo.utils.FullscreenHelper;
import com.zennezo.utils.BitmapLoader;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoActivity extends BaseActivity implements PlaybackControls {
    private static final String TAG = VideoActivity.class.getSimpleName();

    private FullscreenHelper.FullscreenController controller;
    private View.OnTouchListener touchListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BitmapLoader.init();
        setContentView(R.layout.activity_video);
        View fullscreenContainerView = findViewById(R.id.video_content);
        // The controller must exist before the touch listener and the PlaybackControls methods
        // run, since all of them dereference it.
        controller = FullscreenHelper.create(this, fullscreenContainerView, true);
        controller.start();
        // Attach fragment.
        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the tagged fragment itself,
        // so a new one is built only on first creation. Without this check a second player would
        // stack in the same container.
        if (fm.findFragmentByTag("video") == null) {
            Bundle args = getIntent().getExtras();
            VideoPlayerFragment videoFragment = VideoPlayerFragment.newInstance(args);
            fm.beginTransaction().a(R.id.video_content, videoFragment, "video").b();
        }
        touchListener = new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Only the initial press is forwarded, so one tap or drag reaches handleTouch
                // once. Returning false leaves the event unconsumed for normal dispatch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    controller.handleTouch();
                }
                return false;
            }
        };
        getWindow().getDecorView().setOnTouchListener(touchListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.release();
    }

    @Override
    public final void setControlsVisible(boolean visible) {
        controller.setControlsVisible(visible);
    }

    @Override
    public final boolean isControlsVisible() {
        return controller.isControlsVisible();
    }

    @Override
    public final void resume() {
        controller.resume();
    }

    @Override
    public final void setFullscreen(boolean fullscreen) {
        // The touch relay stays attached only in fullscreen mode and is cleared when fullscreen is
        // turned off; onCreate attaches it unconditionally.
        getWindow().getDecorView().setOnTouchListener(fullscreen ? touchListener : null);
        controller.setFullscreen(fullscreen);
    }

    @Override
    public final void addPlaybackListener(PlaybackListener callback) {
        controller.addPlaybackListener(callback);
    }

    @Override
    public final void removePlaybackListener(PlaybackListener callback) {
        controller.removePlaybackListener(callback);
    }

    /**
     * Puts the sorted playlist into the arguments, starting at the given video.
     */
    public static void attachPlaylist(Bundle args,
            PregnancyFeed.Entry video,
            PregnancyFeed videos) {
        // Sorts a copy so the feed's own list order is left untouched. binarySearch needs the list
        // sorted with the same comparator it is given.
        List<PregnancyFeed.Entry> list = videos.getEntries();
        List<PregnancyFeed.Entry> sortedList = new ArrayList<>(list.size());
        sortedList.addAll(list);
        EntryComparator c = EntryComparator.INSTANCE;
        Collections.sort(sortedList, c);
        // When the entry is not found, binarySearch returns minus the insertion point minus one,
        // e.g. -2 for an entry that would sort between the first and second items, and that value
        // is passed on as is.
        int startIndex = Collections.binarySearch(sortedList, video, c);
        VideoPlayerFragment.putVideoFeed(args, startIndex, sortedList);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
    	// When the flag is off, the base context is wrapped before it is attached, so every later
    	// getSystemService call on this activity goes through AudioContextWrapper.
    	if (!AppConfig.useActivityAudioService) {
    		newBase = new AudioContextWrapper(newBase);
    	}
        super.attachBaseContext(newBase);
        
    }

    /**
     * Only the audio service lookup is redirected; every other service name falls through to the
     * wrapped base context.
     */
    private static final class AudioContextWrapper extends ContextWrapper {
        
        public AudioContextWrapper(Context base) {
            super(base);
        }
        
        @Override
        public final Object getSystemService(String name) {
            // The audio service is served from the application context.
            return Context.AUDIO_SERVICE.equals(name)
                    ? getApplicationContext().getSystemService(name)
                    : super.getSystemService(name);
        }
    }
}
