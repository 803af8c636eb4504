/*
 * Bridges a JSONP request's outcome back into the DFP unit's static handlers. It captures the unit
 * ID, request URI, array flag and listener when the request is built, and forwards a failure or
 * either JSON shape to DFPAdUnit, which reports to the listener.
 */
package me.polar.mediavoice;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

final class DFPAdUnit$1 implements JsonCallback
{
    final DFPAdUnit unit;
    final String unitId;
    final Uri uri;
    final boolean isArray;
    final AdLoadListener listener;

    DFPAdUnit$1(DFPAdUnit unit, String unitId, Uri uri, boolean isArray, AdLoadListener listener)
    {
        super();
        this.unit = unit;
        this.unitId = unitId;
        this.uri = uri;
        this.isArray = isArray;
        this.listener = listener;
    }

    @Override
    public final void onFailure(String error) {
        DFPAdUnit.handleFailure(uri, error, listener);
    }

    @Override
    public final void onResponse(JSONArray response) {
        // Both response overloads reach the same handler, and the captured isArray flag, not the
        // overload chosen, decides how the body is read.
        DFPAdUnit.handleResponse(response, unitId, uri, isArray, listener);
    }

    @Override
    public final void onResponse(JSONObject response) {
        DFPAdUnit.handleResponse(response, unitId, uri, isArray, listener);
    }
}
