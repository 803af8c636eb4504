/*
 * Receives player and ad callbacks for a VideoPlayerFragment and turns them into state changes and
 * tracking calls. Per-item AdState lives in fragment.playbackState, whose selectedIndex and items
 * array are read and written inside synchronized (fragment.lock). trackEvent is called with an
 * item index, or -1 for ad-level events, plus a numeric code and an optional label. onLimit and
 * resetAdState, which onAdComplete and onIndex both reach, move the selected item's playing flag
 * and fragment.isLive in opposite directions, and onProgress switches items and resets their
 * state. Several callbacks refresh the action bar title after their locked section.
 */
package app.player2;

import android.app.Activity;
import android.util.Log;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.ads2.ContentEntry;
import app.error.RequestContext;
import app.events2.CodeEvent;
import app.events2.EventListener;
import app.events2.CoordinateEvent;
import app.events2.DetailEvent;
import app.events2.IndexEvent;
import app.events2.LimitEvent;
import app.events2.OpenEvent;
import app.events2.ProgressEvent;
import app.events2.SkipEvent;
import app.events2.TextEvent;
import app.events2.VisibilityEvent;
import app.log.CrashLog;
import app.player.PlayerProvider;
import app.tracking4.TrackingHelper;

import com.zennezo.content.commands.AddToVideoHistoryCommand;

import compat.AppCompatActivityHost;
import compat.SupportActionBar;

import values.IntValueHelper;

import v4.AdBreakEndEvent;
import v4.AdBreakStartEvent;
import v4.AdClickEvent;
import v4.AdCompleteEvent;
import v4.AdErrorEvent2;
import v4.AdImpressionEvent;
import v4.ControlbarVisibilityEvent;
import v4.PlayEvent;
import v4.PlaylistCompleteEvent;
import v4.PlaylistItemEvent;
import v4.TimeEvent;

public final class VideoAdListener implements AdBreakStartEvent,
        AdBreakEndEvent,
        AdClickEvent,
        AdImpressionEvent,
        AdCompleteEvent,
        AdErrorEvent2,
        ControlbarVisibilityEvent,
        TimeEvent,
        PlayEvent,
        PlaylistCompleteEvent,
        PlaylistItemEvent,
        EventListener {

    /**
     * Owner of all shared state touched here; every access to playbackState goes through its lock
     * field.
     */
    public final VideoPlayerFragment fragment;

    public RequestContext player;

    public VideoAdListener(VideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdClick(OpenEvent ev) {
        String tag = VideoPlayerFragment.TAG;
        fragment.trackEvent(-1, 4, null);
    }

    @Override
    public void onAdError(TextEvent ev) {
        String tag = VideoPlayerFragment.TAG;
        String message = "onAdError [" + ev.length + "]: " + ev.text;
        int level = CrashLog.level;
        Log.e("e8.i", message);
        fragment.trackEvent(-1, 5, null);
    }

    @Override
    public void onSkip(SkipEvent ev) {
        // Assumes the event source is a PlayerProvider; any other source throws
        // ClassCastException.
        PlayerProvider pp = (PlayerProvider) ev.source;
        final int playerState = pp.state.code;
        String tag = VideoPlayerFragment.TAG;
        // Only a state code mapped to 2 by IntValueHelper counts as playing; the block below runs
        // only when this differs from fragment.playing.
        boolean playing = IntValueHelper.stateOf(playerState) == 2;
        if (fragment.playing != playing) {
            fragment.playing = playing;
            int selectedIndex;
            synchronized (fragment.lock) {
                selectedIndex = fragment.playbackState.selectedIndex;
            }
            // History is recorded only while the fragment has a host, since requireContext throws
            // when it is detached.
            if (fragment.getHost() != null) {
                synchronized (fragment.lock) {
                    AdState adState = fragment.playbackState.items[selectedIndex];
                    // started is set only when the profile has an account and onProgress does not
                    // clear it, so the history command runs at most once per item; without an
                    // account it is tried again on the next play-state change.
                    if (!adState.started) {
                        final AccountProfile profile = AccountUtil.getProfile(fragment.requireContext());
                        if (profile.hasAccount()) {
                            adState.started = true;
                            ContentEntry videoItem = fragment.playlist.get(selectedIndex);
                            new AddToVideoHistoryCommand(profile.getRowId(), videoItem).execute(fragment.requireContext(), null);
                        }
                    }
                }
            }
            fragment.updateActionBarTitle();
            // wasVideoPlaying latches, so code 12 is sent only for the first play-state change
            // that gets this far.
            if (!fragment.wasVideoPlaying) {
                fragment.trackEvent(selectedIndex, 12, null);
                fragment.wasVideoPlaying = true;
                return;
            }
        }
    }

    @Override
    public void onAdImpression(DetailEvent ev) {
        String tag = VideoPlayerFragment.TAG;
        // An impression reports two events, code 6 and then code 3.
        fragment.trackEvent(-1, 6, null);
        fragment.trackEvent(-1, 3, null);
    }

    @Override
    public void onCoordinate(CoordinateEvent ev) {
        // Casting to long drops any fraction of the time and duration before the ratio is taken.
        long time = (long) ev.time;
        long duration = (long) ev.duration;
        synchronized (fragment.lock) {
            // Every callback first reports the plain Video_view label, then makes a second call
            // below with a position bucket.
            fragment.trackEvent(fragment.playbackState.selectedIndex, 7, "Video_view");
            int index = fragment.playbackState.selectedIndex;
            String trackingTag = TrackingHelper.TAG;
            String label = null;
            // Example: time 30 with duration 100 gives 0.3 and Video_view_25; below 0.25, or with
            // zero or negative duration, the label stays null.
            if (duration > 0) {
                float pos = (float) time / duration;
                if (pos >= 0.25f && pos < 0.5f) {
                    label = "Video_view_25";
                } else if (pos >= 0.5f && pos < 0.75f) {
                    label = "Video_view_50";
                } else if (pos >= 0.75f) {
                    label = "Video_view_75";
                }
            }
            fragment.trackEvent(index, 7, label);
        }
    }

    /**
     * Marks the selected item as not playing and disables it; code 2 is sent only on a
     * true-to-false change, so repeated calls do not send it again.
     */
    public void resetAdState() {
        fragment.isLive = false;
        synchronized (fragment.lock) {
            ItemArrayState s = fragment.playbackState;
            AdState adState = s.items[s.selectedIndex];
            if (adState.playing) {
                adState.playing = false;
                fragment.trackEvent(-1, 2, null);
            }
            adState.enabled = false;
        }
        // The title refresh runs after the lock has been released.
        fragment.updateActionBarTitle();
    }

    @Override
    public void onAdComplete(CodeEvent ev) {
        String tag = VideoPlayerFragment.TAG;
        resetAdState();
    }

    @Override
    public void onIndex(IndexEvent ev) {
        String tag = VideoPlayerFragment.TAG;
        resetAdState();
    }

    @Override
    public void onComplete() {
        String tag = VideoPlayerFragment.TAG;
        int index;
        synchronized (fragment.lock) {
            index = fragment.playbackState.selectedIndex;
        }
        fragment.trackEvent(index, 8, null);
        // requireActivity throws if the fragment is detached; the completion event has already
        // been sent by then.
        final Activity activity = fragment.requireActivity();
        activity.finish();
    }

    @Override
    public void onLimit(LimitEvent ev) {
        String tag = VideoPlayerFragment.TAG;
        fragment.isLive = true;
        synchronized (fragment.lock) {
            ItemArrayState s = fragment.playbackState;
            AdState adState = s.items[s.selectedIndex];
            // Mirror of resetAdState: code 1 is sent only on a false-to-true change.
            if (!adState.playing) {
                adState.playing = true;
                fragment.trackEvent(-1, 1, null);
            }
        }
        fragment.updateActionBarTitle();
    }

    @Override
    public void onProgress(ProgressEvent ev) {
        int itemIndex = ev.progress;
        String tag = VideoPlayerFragment.TAG;
        // The attached flag is used up here even if the method returns early below, so only the
        // first item change after it was set sees true.
        boolean createStates = fragment.attached;
        fragment.attached = false;
        int legacyIndex;
        synchronized (fragment.lock) {
            ItemArrayState s = fragment.playbackState;
            legacyIndex = s.selectedIndex;
            // A selectedIndex of -1, or the same index again, leaves the state untouched and sends
            // nothing.
            if (legacyIndex == -1 || legacyIndex == itemIndex) {
                return;
            }
            s.selectedIndex = itemIndex;
            s.ratio = Double.MIN_VALUE;
            s.flag = true;
            // itemIndex must lie within items or this throws ArrayIndexOutOfBoundsException; the
            // new item's flags and events are reset, but started is kept.
            AdState adState = s.items[itemIndex];
            adState.enabled = true;
            adState.playing = false;
            adState.completed = false;
            adState.trackedEvents.clear();
            // completed ends up as the opposite of the attached flag read above.
            adState.completed = !createStates;
        }
        // Example: moving from item 2 to 3 clears fragment.playing and sends code 10; moving from
        // 3 to 1 keeps fragment.playing and sends code 9.
        if (itemIndex > legacyIndex) {
            fragment.playing = false;
        }
        fragment.trackEvent(itemIndex, itemIndex > legacyIndex ? 10 : 9, null);
    }

    @Override
    public void onVisibility(VisibilityEvent ev) {
        if (fragment.getHost() != null) {
            // Assumes the host activity is an AppCompatActivityHost; a missing action bar is
            // skipped.
            final AppCompatActivityHost host = (AppCompatActivityHost) fragment.requireActivity();
            final SupportActionBar ab = host.getSupportActionBar();
            if (ab != null) {
                if (ev.visible) {
                    ab.show();
                } else {
                    ab.hide();
                }
            }
        }
    }
}
