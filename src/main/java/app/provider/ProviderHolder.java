/*
 * JavaScript selects the active player by provider id, and every selection, matched or not, is
 * followed by a task posted to the handler.
 */
package app.provider;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import app.player3.ProviderTask;
import app.player4.Player2;
import com.longtailvideo.jwplayer.f.d.b_2;
import com.lansano.otpublishers.headless.UI.fragment.u_2;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds the player providers and tracks the active one.
 */

public final class ProviderHolder {

    public final Handler handler;
    public final ArrayList<Player2> providers;
    /**
     * A copy-on-write set ignores duplicate listeners and can be iterated while listeners are
     * added or removed.
     */
    public final CopyOnWriteArraySet<ProviderListener> listeners =
            new CopyOnWriteArraySet<ProviderListener>();

    public Player2 activeProvider;

    public ProviderHolder(final ArrayList<Player2> providers, final Handler handler, final b_2 webView) {
        this.providers = providers;
        this.handler = handler;
        // The first entry starts as the active provider, so the list must not be empty.
        this.activeProvider = providers.get(0);
        handler.post(new ProviderTask(this, 2, webView, false));
    }

    @JavascriptInterface
    public final void setActiveProvider(final String providerId) {
        // Every provider is checked, so with duplicate ids the last match wins. No match, or a
        // null id, leaves the active provider unchanged.
        for (Player2 provider : this.providers) {
            String id = provider.getProviderId();
            if (id != null && id.equals(providerId)) {
                this.activeProvider = provider;
            }
        }
        handler.post(new u_2(this, 17));
    }

}
