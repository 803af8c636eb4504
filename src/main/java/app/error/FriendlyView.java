package app.error;

import android.view.View;

/**
 * A view that may cover an ad without counting as an obstruction (the player's own controls and
 * overlays).
 */
public final class FriendlyView {
    public final View view;

    public FriendlyView(View view) {
        this.view = view;
    }
}
