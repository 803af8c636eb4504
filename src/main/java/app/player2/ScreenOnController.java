/*
 * Keeps the device screen awake while content or an ad is playing. Play and ad-play events add
 * FLAG_KEEP_SCREEN_ON to the window. Pause, idle, release, completion, ad pause, ad completion and
 * error events clear it. The window is set from outside after construction, and every event is
 * ignored until then.
 */
package app.player2;

import android.view.Window;
import android.view.WindowManager;

import app.error.RequestContext;
import app.events2.AdCompleteEvent;
import app.events2.AdPauseEvent;
import app.events2.AdPlayEvent;
import app.events2.ErrorEvent;
import app.events2.IdleEvent;
import app.events2.PauseEvent;
import app.events2.PlayEvent;

import v4.ErrorListener;
import v4.OnAdCompleteListener;
import v4.OnAdPauseListener;
import v4.OnAdPlayListener;
import v4.OnCompleteListener;
import v4.OnIdleListener;
import v4.OnPauseListener;
import v4.OnPlayListener;
import v4.OnReleaseListener;

public final class ScreenOnController implements OnPauseListener, OnPlayListener, OnIdleListener, ErrorListener,
        OnReleaseListener, OnCompleteListener, OnAdPauseListener, OnAdCompleteListener, OnAdPlayListener {

    public Window window;
    public RequestContext callback;

    /**
     * Adding or clearing a flag that is already in that state leaves the window unchanged, so
     * repeated events have no extra effect.
     */
    public final void setKeepScreenOn(boolean on) {
        Window window = this.window;
        if (window != null) {
            if (on) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                return;
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public final void onPause(PauseEvent event) {
        setKeepScreenOn(false);
    }

    @Override
    public final void onPlay(PlayEvent event) {
        setKeepScreenOn(true);
    }

    @Override
    public final void onIdle(IdleEvent event) {
        setKeepScreenOn(false);
    }

    @Override
    public final void onRelease() {
        setKeepScreenOn(false);
    }

    @Override
    public final void onComplete() {
        setKeepScreenOn(false);
    }

    @Override
    public final void onAdPause(AdPauseEvent event) {
        setKeepScreenOn(false);
    }

    @Override
    public final void onAdComplete(AdCompleteEvent event) {
        setKeepScreenOn(false);
    }

    @Override
    public final void onAdPlay(AdPlayEvent event) {
        setKeepScreenOn(true);
    }

    @Override
    public final void onError(ErrorEvent event) {
        setKeepScreenOn(false);
    }
}
