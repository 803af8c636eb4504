package app.dialog2;

import android.os.Bundle;

/**
 * Interface for the callback that is called from dialog fragments to return result back to host
 */
public interface ResultCallback {
    /**
     * @param type of dialog
     * @param result bundle
     */
    void onResultCancelled(int type, Bundle result);

    /**
     * Dialog can return the result of some operation via this method
     * @param type of dialog
     * @param result bundle
     */
    void onResultReceived(int type, Bundle result);
}
