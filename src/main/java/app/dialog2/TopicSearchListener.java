/*
 * Relays text submitted from a topic list item. It dismisses the owning
 * TopicCollectionDialogFragment, then passes the text to that dialog's host listener, which stays
 * set after dismissal.
 */
package app.dialog2;

import androidx.annotation.NonNull;

public final class TopicSearchListener implements TextSubmitListener {
    public final TopicCollectionDialogFragment host;

    public TopicSearchListener(@NonNull TopicCollectionDialogFragment host) {
        this.host = host;
    }

    @Override
    public final void onTextSubmitted(String text) {
        String key = TopicCollectionDialogFragment.TOPIC_COLLECTION_KEY;
        TopicCollectionDialogFragment host = this.host;
        host.dismiss();
        host.listener5.onTextSubmitted(text);
    }
}
