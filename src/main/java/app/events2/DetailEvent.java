/*
 * Event that bundles an item's id, name and page, its grid rows and columns, a tag list and an
 * optional score with the request context.
 */
package app.events2;

import java.util.ArrayList;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class DetailEvent extends ActionHandler {

    public final int columns;
    public final int rows;
    public final int id;
    public final String name;
    public final int page;
    public final ArrayList tags;
    /**
     * The score is a boxed Integer, so a caller can pass null when there is no score.
     */
    public final Integer score;

    public DetailEvent(RequestContext requestContext, int id, String name, int page, String firstExtra, String secondExtra, int rows, int columns, ArrayList arrayList, Integer score) {
        super(requestContext);
        this.id = id;
        this.name = name;
        this.page = page;
        this.rows = rows;
        this.columns = columns;
        // The caller's list is stored by reference, not copied, so later edits to that list show
        // through this field.
        this.tags = arrayList;
        this.score = score;
    }
}
