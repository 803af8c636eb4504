/*
 * Event that carries a list of items and a group count. The list reference is stored as given,
 * without copying.
 */
package app.events2;

import java.util.ArrayList;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class GroupEvent extends ActionHandler {

    public final int groupCount;
    public final ArrayList items;

    public GroupEvent(RequestContext requestContext, ArrayList arrayList, int groupCount) {
        super(requestContext);
        this.items = arrayList;
        this.groupCount = groupCount;
    }
}
