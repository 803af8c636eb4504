/*
 * Event that carries a list of entries and an integer total. The entries list is kept by
 * reference, not copied.
 */
package app.events2;

import java.util.ArrayList;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class ListEvent extends ActionHandler {

    public final int total;
    public final ArrayList entries;

    public ListEvent(RequestContext requestContext, ArrayList arrayList, int total) {
        super(requestContext);
        this.entries = arrayList;
        this.total = total;
    }
}
