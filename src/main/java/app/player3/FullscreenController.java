package app.player3;

import app.dispatch5.BaseActivity;

import app.lifecycle.LifecycleListener;

import app.lifecycle.ReleaseListener;

public final class FullscreenController implements LifecycleListener, ReleaseListener {
    public static BaseActivity handler;

    @Override
    public final void release() {
        // The static handler must be assigned before release is called.
        handler.release();
    }
}
