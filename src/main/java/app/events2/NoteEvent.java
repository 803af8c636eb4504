/*
 * Event that carries a note string and an integer priority. The constructor takes the note first
 * and the priority second.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class NoteEvent extends ActionHandler {

    public final int priority;
    public final String note;

    public NoteEvent(RequestContext requestContext, String note, int priority) {
        super(requestContext);
        this.note = note;
        this.priority = priority;
    }
}
