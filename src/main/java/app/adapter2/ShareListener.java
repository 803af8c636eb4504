/*
 * Callback carrying the parts of a share request from a view.
 */
package app.adapter2;

import android.view.View;

public interface ShareListener {

    void onShare(View parent, String action, String subject, String[] targets, String extras);

}
