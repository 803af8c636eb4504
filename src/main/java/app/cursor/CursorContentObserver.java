package app.cursor;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.SuggestionsAdapter;
import androidx.datastore.preferences.protobuf.i_2;

import app.account.AuthFlow;
import app.contexts.AutoAdvanceController;
import app.contexts.CachedContextSource;
import app.contexts.ConsentPoller;

import com.lansano.otpublishers.headless.UI.fragment.u_2;
import com.zennezo.utils.ConvertingCursorLoader;

import java.lang.ref.WeakReference;

/**
 * The kind field picks how onChange treats target. 0 is a suggestions adapter, 1 an auth flow held
 * weakly, 2 a loader, 3 an auto-advance controller, and anything else a consent poller. The kind
 * given to a constructor must match the target passed with it.
 */
public final class CursorContentObserver extends ContentObserver {

    public final int kind;
    public final Object target;

    public CursorContentObserver(SuggestionsAdapter client) {
        // Handler() binds to the calling thread's Looper, so this must be built on a looper
        // thread.
        super(new Handler());
        this.kind = 0;
        this.target = client;
    }

    @Override
    public boolean deliverSelfNotifications() {
        switch (kind) {
            case 0:
                return true;
            case 2:
                return true;
            default:
                return super.deliverSelfNotifications();
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        switch (kind) {
            case 0:
                CursorListAdapter listAdapter = (SuggestionsAdapter) target;
                // A closed cursor is skipped. dataValid takes the requery result, so a failed
                // requery makes the adapter report no rows.
                if (listAdapter.autoRequery) {
                    Cursor cursor = listAdapter.cursor;
                    if (cursor != null && !cursor.isClosed()) {
                        listAdapter.dataValid = listAdapter.cursor.requery();
                    }
                }
                break;
            case 1:
                // Kind 1 does its work in the two-argument overload.
                onChange(selfChange, null);
                break;
            case 2: {
                ConvertingCursorLoader l = (ConvertingCursorLoader) target;
                l.onContentChanged();
                break;
            }
            case 3: {
                AutoAdvanceController c = (AutoAdvanceController) target;
                android.os.Handler h = c.handler;
                u_2 r = c.runnable;
                // Removing before posting collapses a burst of changes into one pending run.
                h.removeCallbacks(r);
                h.post(r);
                break;
            }
            default: {
                ConsentPoller c = (ConsentPoller) target;
                android.os.Handler h = c.handler;
                u_2 r = c.runnable;
                h.removeCallbacks(r);
                h.post(r);
                break;
            }
        }
    }

    public CursorContentObserver(ConvertingCursorLoader loader) {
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
        // Callbacks are delivered on the main thread, whichever thread builds the observer.
        super(new Handler(Looper.getMainLooper()));
        this.kind = 1;
        // Held weakly so the observer does not keep the auth flow alive. Once it is collected,
        // changes are ignored.
        this.target = new WeakReference<>(authFlow);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        switch (kind) {
            case 1:
                @SuppressWarnings("unchecked")
                WeakReference<AuthFlow> ref = (WeakReference<AuthFlow>) target;
                AuthFlow authFlow = ref.get();
                if (authFlow != null) {
                    final i_2 host = authFlow.host;
                    if (host.f()) {
                        final Object am = host.b;
                        AuthFlow.deliverToken(authFlow, authFlow.getToken(false));
                    }
                }
                break;
            default:
                // ContentObserver's default forwards to onChange(boolean), where the other kinds
                // are handled.
                super.onChange(selfChange, uri);
                break;
        }
    }
}
