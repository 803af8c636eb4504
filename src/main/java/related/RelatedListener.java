package related;

import L1.AccountChangeReceiver;

import com.zennezo.ui.fragment.FragmentCallbacks;

/**
 * A callback for clients that need to know when playlist changes.
 */
public interface RelatedListener {
    /**
     * Called with the loaded related playlist.
     */
    void onPlaylistReady(AccountChangeReceiver playlist);
    /**
     * Called when a new current item is chosen.
     */
    void onNextItem(FragmentCallbacks item);
}
