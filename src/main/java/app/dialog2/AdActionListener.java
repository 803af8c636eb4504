/*
 * Listener for ad card events: card actions with an int code, shown, hidden, closed, selected, and
 * link clicks. It also inherits the native-ad close callback.
 */
package app.dialog2;

import android.view.View;

import app.ads2.Item;
import com.zennezo.ad.viewholders.OnNativeAdCloseListener;

public interface AdActionListener extends OnNativeAdCloseListener {
    void onCardAction(View view, Item item, int cardAction);
    void onCardShown(View view);
    void onCardHidden(View view);
    void onCardClosed(View view);
    void onCardSelected(View view, Item item);
    void onLinkClicked(View view, String str);
}
