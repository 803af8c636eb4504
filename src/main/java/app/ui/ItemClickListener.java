/*
 * Click listener bound to one adapter position; it asks the playlist's CountdownPresenter to play
 * that position when the list has a header and to preview it otherwise.
 */
package app.ui;

import app.player.viewmodel.CountdownPresenter;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    // 0: click on the title card, otherwise click on a list item
    public final int variant;
    public final PlaylistAdapter owner;
    public final int position;

    public ItemClickListener(PlaylistAdapter playlistAdapter, int i, int i2) {
        this.variant = i2;
        this.owner = playlistAdapter;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                PlaylistAdapter playlistAdapter = this.owner;
                boolean z = playlistAdapter.hasHeader;
                int i = this.position;
                CountdownPresenter countdownPresenter = playlistAdapter.controller;
                if (z) {
                    countdownPresenter.play(i);
                    return;
                } else {
                    countdownPresenter.preview(i);
                    return;
                }
            default:
                PlaylistAdapter playlistAdapter2 = this.owner;
                boolean z2 = playlistAdapter2.hasHeader;
                int i2 = this.position;
                CountdownPresenter countdownPresenter2 = playlistAdapter2.controller;
                if (z2) {
                    // With both header and footer, bound positions run one behind the item list
                    // because onBindViewHolder reads position + 1, so the same shift is applied
                    // here: position 2 plays index 3. The title-card branch above passes the
                    // position unshifted.
                    countdownPresenter2.play(playlistAdapter2.hasFooter ? i2 + 1 : i2);
                    return;
                } else {
                    countdownPresenter2.preview(i2);
                    return;
                }
        }
    }
}
