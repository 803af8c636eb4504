/*
 * Receives the Message2 that the user selected in a feed list.
 */
package app.feed.ui;

import app.feed.model.Message2;

public interface ItemCallback {

    void onItemSelected(Message2 item);

}
