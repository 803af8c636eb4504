/*
 * Event that carries a list of items and an integer count. The caller's list is kept by reference,
 * not copied.
 */
package app.events2;

import java.util.ArrayList;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class ItemsCountEvent extends ActionHandler {

    public final int count;
    public final ArrayList items;

    public ItemsCountEvent(RequestContext requestContext, ArrayList arrayList, int count) {
        super(requestContext);
        this.items = arrayList;
        this.count = count;
    }
}
