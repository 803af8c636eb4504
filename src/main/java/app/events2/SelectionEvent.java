/*
 * Event that carries the selected entries as a list. The list is stored by reference rather than
 * copied.
 */
package app.events2;

import java.util.ArrayList;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class SelectionEvent extends ActionHandler {

    public final ArrayList selection;

    public SelectionEvent(RequestContext requestContext, ArrayList arrayList) {
        super(requestContext);
        this.selection = arrayList;
    }
}
