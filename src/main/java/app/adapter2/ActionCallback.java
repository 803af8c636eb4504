/*
 * Callback pair for a refresh request and a click on a given view.
 */
package app.adapter2;

import android.view.View;

public interface ActionCallback {

    void onRefresh();

    void onCallbackClick(View view);
}
