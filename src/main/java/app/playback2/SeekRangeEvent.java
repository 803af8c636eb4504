/*
 * Event that pairs a RequestContext with an AdRequestConfig stored as seekRange; it has no other
 * state or behavior.
 */
package app.playback2;

import androidx.annotation.NonNull;

import app.core.ActionHandler;

import app.error.RequestContext;

import config.AdRequestConfig;

public final class SeekRangeEvent extends ActionHandler {
    public final AdRequestConfig seekRange;

    public SeekRangeEvent(@NonNull RequestContext requestContext, AdRequestConfig range) {
        super(requestContext);
        seekRange = range;
    }
}
