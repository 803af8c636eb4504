package app.tracking4;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Fans every ad callback out to each listener in list order (a banner's impression listeners, one
 * per tag tracker). The list is held as given. An exception from one listener stops the rest.
 */
public final class CompositeAdListener implements AdListener2 {

    public final ArrayList<AdListener2> listeners;

    public CompositeAdListener(@NonNull ArrayList<AdListener2> listeners) {
        this.listeners = listeners;
    }

    @Override
    public void onAdLoaded() {
        for (AdListener2 listener : listeners) {
            listener.onAdLoaded();
        }
    }

    @Override
    public void destroy() {
        for (AdListener2 listener : listeners) {
            listener.destroy();
        }
    }
}
