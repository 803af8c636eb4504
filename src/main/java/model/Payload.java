/*
 * Base for payloads built from a Draft, taking the draft's header at construction.
 */
package model;

import media.MediaSource2;

public abstract class Payload extends MediaSource2 {
    public final ParcelableAdParams header;

    public Payload(Draft draft) {
        super(draft);
        this.header = draft.header;
    }

}
