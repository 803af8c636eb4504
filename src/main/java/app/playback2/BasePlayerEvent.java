/*
 * Event that carries only its RequestContext, which goes to the ActionHandler superclass, and adds
 * no data.
 */
package app.playback2;

import androidx.annotation.NonNull;

import app.core.ActionHandler;

import app.error.RequestContext;

public final class BasePlayerEvent extends ActionHandler {
    public BasePlayerEvent(@NonNull RequestContext requestContext) { super(requestContext); }
    
}
