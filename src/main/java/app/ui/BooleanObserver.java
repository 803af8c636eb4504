/*
 * Observer that shows or hides a title card when a Boolean LiveData changes, taking the countdown
 * title and subtitle from the adapter's presenter at the moment of the change.
 */
package app.ui;

import app.player.viewmodel.CountdownPresenter;

import app.player.views.TitleCardView;

import androidx.lifecycle.Observer;

public final class BooleanObserver implements Observer {
    public final PlaylistAdapter owner;
    public final TitleCardView controller;

    public BooleanObserver(PlaylistAdapter playlistAdapter, TitleCardView titleCardView) {
        this.owner = playlistAdapter;
        this.controller = titleCardView;
    }

    @Override
    public void onChanged(Object show) {
        // A null value would fail on unboxing below, so the observed data must hold true or false.
        Boolean show2 = (Boolean) show;
        PlaylistAdapter owner = this.owner;
        owner.getClass();
        TitleCardView titleCardView = this.controller;
        if (show2) {
            CountdownPresenter controller = owner.controller;
            String str = controller.countdownTitle;
            String str2 = controller.countdownSubtitle;
            titleCardView.show(str, str2);
            return;
        }
        titleCardView.hide();
    }
}
