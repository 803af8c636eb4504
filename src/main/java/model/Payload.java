package model;

import app.config.ConfigBase;

/**
 * Base for payloads built from a Draft; holds the draft's header reference.
 */
public abstract class Payload extends ConfigBase {
    public final FeedingItemBase header;

    public Payload(Draft draft) {
        super(draft);
        this.header = draft.header;
    }

}
