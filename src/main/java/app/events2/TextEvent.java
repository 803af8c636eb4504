/*
 * Event that carries a text string and an integer length. The length is passed in as given, not
 * computed from the text.
 */
package app.events2;

import app.core.ActionHandler;
import app.error.RequestContext;

public final class TextEvent extends ActionHandler {

    public final int length;
    public final String text;

    public TextEvent(RequestContext requestContext, String text, int length) {
        super(requestContext);
        this.text = text;
        this.length = length;
    }
}
