package app.support;

import app.player.viewmodel.BaseViewModel;

import java.util.ArrayList;

/**
 * Tells the player's view models when an overlay (the settings menu) covers the controls: each
 * BaseViewModel registers here when it is built, and update(visible) passes the overlay's
 * visibility to every one of them, so they hide their own controls while it shows.
 */
public final class VisibilityTracker {
    public final ArrayList<BaseViewModel> viewModels = new ArrayList<>();

    public void register(BaseViewModel viewModel) {
        if (!viewModels.contains(viewModel)) {
            viewModels.add(viewModel);
        }
    }

    public void update(boolean visible) {
        for (BaseViewModel viewModel : new ArrayList<>(viewModels)) {
            viewModel.setControlsVisible(visible);
        }
    }
}
