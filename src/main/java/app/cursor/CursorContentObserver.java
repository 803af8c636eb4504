/*
 * Routes content-change notifications to one of several targets, chosen by a kind code set at
 * construction. For kinds other than 1, the two-argument onChange passes the call to the framework
 * default, which calls back into onChange(boolean) and its switch. Kind 1 goes the other way:
 * onChange(boolean) forwards to the two-argument form, which handles the auth flow itself without
 * calling super, so neither path loops.
 */
package app.cursor;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.datastore.preferences.protobuf.i_2;

import app.account.AuthFlow;
import app.contexts.CachedContextSource;
import app.contexts.PregnancyContextSource;
import app.contexts.UserContextSource;

import com.zennezo.utils.ConvertingCursorLoader;

import java.lang.ref.WeakReference;

/**
 * The kind field picks how onChange treats target: 1 an auth flow held weakly, 2 a loader, 3 the
 * pregnancy context source and anything else the user context source (both drop their cached
 * tracking context on their own handler). The kind given to a constructor must match the target
 * passed with it.
 */
public final class CursorContentObserver extends ContentObserver {

    public final int kind;
    public final Object target;

    @Override
    public boolean deliverSelfNotifications() {
        // Only the loader kind asks to hear its own changes, so a loader is also refreshed by
        // changes it makes itself.
        if (kind == 2) {
            return true;
        }
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        switch (kind) {
            case 1:
                onChange(selfChange, null);
                break;
            case 2: {
                ConvertingCursorLoader l = (ConvertingCursorLoader) target;
                l.onContentChanged();
                break;
            }
            case 3: {
                PregnancyContextSource c = (PregnancyContextSource) target;
                Handler h = c.handler;
                Runnable r = c.invalidator;
                // Removing before posting collapses a burst of changes into a single pending run
                // of the invalidator.
                h.removeCallbacks(r);
                h.post(r);
                break;
            }
            default: {
                UserContextSource c = (UserContextSource) target;
                Handler h = c.handler;
                Runnable r = c.invalidator;
                h.removeCallbacks(r);
                h.post(r);
                break;
            }
        }
    }

    public CursorContentObserver(ConvertingCursorLoader loader) {
        // Handler() binds to the calling thread's looper, so this constructor must run on a thread
        // that has one.
        super(new Handler());
        this.kind = 2;
        this.target = loader;
    }

    public CursorContentObserver(CachedContextSource source, Handler handler, int kind) {
        super(handler);
        this.kind = kind;
        this.target = source;
    }

    public CursorContentObserver(AuthFlow authFlow) {
        // The auth flow is held weakly so the observer does not keep it alive, and its
        // notifications arrive on the main thread.
        super(new Handler(Looper.getMainLooper()));
        this.kind = 1;
        this.target = new WeakReference<>(authFlow);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (kind == 1) {
            @SuppressWarnings("unchecked")
            WeakReference<AuthFlow> ref = (WeakReference<AuthFlow>) target;
            // Nothing happens once the auth flow has been garbage-collected.
            AuthFlow authFlow = ref.get();
            if (authFlow != null) {
                final i_2 host = authFlow.host;
                // The account change is passed on only when the host's f() returns true, with the
                // token from getToken(false).
                if (host.f()) {
                    AuthFlow.onAccountChanged(authFlow, authFlow.getToken(false));
                }
            }
        } else {
            super.onChange(selfChange, uri);
        }
    }
}
