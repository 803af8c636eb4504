/*
 * Describes one DFP ad unit and turns it into a JSONP ad request. requestAd builds the query from
 * fixed parameters, the unit ID and size, and a correlator shared through the AdListener2 map;
 * when targeting is set it also adds previous-unit parameters. The request is posted to the main
 * thread with a DFPAdUnit$1 callback, which routes the outcome to handleFailure or handleResponse.
 * handleResponse unwraps the body, pulls this unit's ad tag HTML and parses it into a NativeAdTag
 * for the listener. Fields are fixed at construction, and copy() rebuilds a unit from the same
 * values.
 */
package me.polar.mediavoice;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A DFP ad unit on which requests for native ads can be made.
 *
 * <p>Fine tuning of advanced DFP parameters, such as key-values, can be done with
 * {@link #DFPAdUnit(String, String, Properties)}.
 */
public final class DFPAdUnit extends NativeAdUnit {

    private static final long serialVersionUID = 1L;

    /**
     * Full DFP unit path. It is sent as iu and is also the key under which the response carries
     * this unit's tag.
     */
    private final String mUnitID;
    /**
     * Placeholder size string, sent as sz and, when targeting is used, also as prev_iu_szs.
     */
    private final String mUnitSize;
    /**
     * Private copy of the targeting, or null when none was given or the given set has no
     * string-named entries. Null also turns off the targeting branch of requestAd.
     */
    private final Properties mTargets;

    /**
     * Creates a native ad unit with custom settings.
     *
     * @param unitID The DFP unit ID of the unit. Cannot be {@code null} or empty.
     * @param unitSize The DFP placeholder size of the unit. Cannot be {@code null} or empty.
     * @param targets The advanced ad request parameters to apply to requests made on this unit. Can
     *  be {@code null} and in which case this unit will not dispatch any advanced ad request
     *  parameters. This parameter is copied.
     *
     * @throws IllegalArgumentException if {@code unitID} or {@code unitSize} are {@code null} or
     *  empty.
     */
    public DFPAdUnit(final String unitID, final String unitSize, final Properties targets) {
        if (unitID == null) {
            throw new IllegalArgumentException("unitID is null");
        }
        if (unitID.isEmpty()) {
            throw new IllegalArgumentException("unitID is empty");
        }
        if (unitSize == null) {
            throw new IllegalArgumentException("unitSize is null");
        }
        if (unitSize.isEmpty()) {
            throw new IllegalArgumentException("unitSize is empty");
        }

        mUnitID = unitID;
        mUnitSize = unitSize;

        // An empty set is stored as null, so requestAd's single null check decides whether
        // targeting parameters are sent.
        if (targets == null || targets.stringPropertyNames().size() <= 0) {
            mTargets = null;
        } else {
            // Cloning copies the table, so later puts on the caller's Properties are not seen by
            // this unit.
            mTargets = (Properties) targets.clone();
        }
    }

    /**
     * Prefixes the transport error so listeners can tell a server failure from the parsing
     * failures in handleResponse; no exception is attached.
     */
    static void handleFailure(final Uri uri, final String error, final AdLoadListener listener) {
        listener.onFailure("DFP ad server request failed: " + error, uri, null);
    }

    /**
     * Reports one outcome to the listener: either a failure at the first stage that throws, or
     * onSuccess with the parsed tag. The response must be a JSONArray when isArray is true and a
     * JSONObject otherwise; a mismatch makes the cast throw, and that is reported as a parse
     * failure.
     */
    static void handleResponse(final Object response, final String unitID, final Uri uri,
            final boolean isArray, final AdLoadListener listener) {
        final JSONObject jsonTag;

        try {
            if (isArray) {
                final JSONArray responseArray = (JSONArray) response;
                // With targeting, the body is an array whose first element holds the unit tags. An
                // empty array makes getJSONObject(0) throw, which lands in the catch below.
                final JSONObject responseObject = responseArray.getJSONObject(0);
                // Tags are keyed by the full unit ID, so a body without an entry for this unit
                // fails here.
                jsonTag = responseObject.getJSONObject(unitID);
            } else {
                jsonTag = ((JSONObject) response).getJSONObject(unitID);
            }
        } catch (Exception e) {
            listener.onFailure("Cannot parse DFP response body", uri, e);
            return;
        }

        final String text;
        try {
            text = JsonUtils.getString(jsonTag, "_html_");
        } catch (final Exception e) {
            listener.onFailure("The DFP server returned an empty ad tag", uri, e);
            return;
        }

        final NativeAdTag tag;
        try {
            // Any exception from NativeAdTag parsing is turned into a listener failure instead of
            // reaching the caller.
            tag = new NativeAdTag(text);
        } catch (final Exception e) {
            listener.onFailure("The DFP server returned an ad tag that cannot be parsed", uri, e);
            return;
        }

        listener.onSuccess(tag);
    }

    @Override
    final NativeAdUnit copy() {
        // Passing mTargets re-enters the constructor, which clones it again, so the copy shares no
        // Properties object with this unit; a null mTargets stays null.
        return new DFPAdUnit(mUnitID, mUnitSize, mTargets);
    }

    @Override
    final AdLoader requestAd(final AdLoadListener listener, final Context context,
            final AdListener2 al, final DebugLogger settings) {

        // The correlator is shared per AdListener2 under the key "DFP". The first request creates
        // one and stores its value, and later requests with the same map reuse it. Locking the map
        // keeps two concurrent first requests from storing different values.
        final Correlator correlator;
        synchronized (al) {
            final String correlatorValue = al.get("DFP");
            if (correlatorValue != null) {
                correlator = new Correlator(correlatorValue);
            } else {
                correlator = new Correlator();
                al.put("DFP", correlator.value);
            }
        }

        final String correlatorParameter = correlator.value;

        final Properties parameters = new Properties();
        // This callback name is also passed as "x" to JsonpRequest below, so keep the two in step.
        parameters.setProperty("callback", "x");
        parameters.setProperty("correlator", correlatorParameter);
        parameters.setProperty("gdfp_req", "1");
        parameters.setProperty("gut", "v2");
        parameters.setProperty("ifi", "1");
        parameters.setProperty("iu", mUnitID);
        parameters.setProperty("json_a", "1");
        parameters.setProperty("output", "json_html");
        parameters.setProperty("sz", mUnitSize);

        final boolean isArray;

        // Targeting parameters are added only when targets exist and the unit ID splits into at
        // least two elements; otherwise the response is read as a plain JSONObject.
        if (mTargets != null) {
            final String[] unitIDParts = mUnitID.split("/");

            if (unitIDParts.length >= 2) {

                // The first split element is always dropped; for an ID that starts with "/", it is
                // the empty string before the slash. Example: "/123/news//sports" splits into "",
                // "123", "news", "", "sports", and this keeps "123", "news", "", "sports".
                // String.split already drops trailing empty strings.
                final String[] correlatedUnitIDParts =
                        Arrays.copyOfRange(unitIDParts, 1, unitIDParts.length);

                final String[] filteredCorrelatedUnitIDParts =
                        ArrayUtils.filter(correlatedUnitIDParts, new DFPAdUnit$2(this));

                // Continuing the example, iu_parts becomes "123,news,sports".
                final String parts = ArrayUtils.join(filteredCorrelatedUnitIDParts, ",");

                // Every part gets a "/", non-empty parts are followed by their index in iu_parts.
                final StringBuilder encBuilder = new StringBuilder();
                int index = 0;
                // This loop walks the unfiltered parts, so an empty segment still emits a "/" but
                // takes no index; the example gives "/0/1//2".
                for (final String part : correlatedUnitIDParts) {
                    encBuilder.append("/");
                    if (part != null && part.length() > 0) {
                        encBuilder.append(Integer.toString(index));
                        index++;
                    }
                }

                final String enc = encBuilder.toString();
                final String sizes = mUnitSize;
                final String scp = PropertiesEncoder.encode(mTargets);

                parameters.setProperty("enc_prev_ius", enc);
                parameters.setProperty("impl", "fifs");
                parameters.setProperty("iu_parts", parts);
                parameters.setProperty("prev_iu_szs", sizes);
                parameters.setProperty("prev_scp", scp);

                // The flag travels with the request into the callback, so the body is parsed the
                // way this request asked for it.
                isArray = true;
            } else {
                isArray = false;
            }
        } else {
            isArray = false;
        }

        final Uri.Builder uriBuilder =
                new Uri.Builder().scheme("https").
                authority("pubads.g.doubleclick.net").
                encodedPath("/gampad/ads");

        // Names are sorted so the same parameters always produce the same query string order.
        final Set<String> parameterNames = parameters.stringPropertyNames();
        final String[] parameterNamesArray = parameterNames.toArray(new String[parameterNames.size()]);
        Arrays.sort(parameterNamesArray);

        for (final String parameterName : parameterNamesArray) {
            final String s = parameters.getProperty(parameterName);
            if (s != null) {
                uriBuilder.appendQueryParameter(parameterName, s);
            }
        }

        RequestParams params = new RequestParams(this);
        params.uri = uriBuilder.build();
        params.isArray = isArray;

        final Uri uri = params.uri;
        final boolean ia = params.isArray;
        final String unitID = mUnitID;

        // The callback captures the URI and flag so that failures can name the request that
        // failed.
        final DFPAdUnit$1 requestCallback = new DFPAdUnit$1(this, unitID, uri, ia, listener);

        final JsonpRequest request =
                new JsonpRequest(context, uri, "x", requestCallback);

        // When the logger is off, the message string is never built.
        if (settings.enabled) {
            settings.log("DFPAdUnit", "Starting JSONPRequest" + "\t" +
                    "uri=" + uri.toString() + "\t" + "unit=" + this.toString());
        }

        final Context requestContext = request.context;
        final JsonCallback callback = request.callback;
        final Uri requestUri = request.uri;
        final String callbackName = request.callbackName;

        // The request itself is started on the main thread.
        final JsonpRequest$1 wrappedCallback = new JsonpRequest$1(request, callback);
        // Posting returns at once, so requestAd does not wait for the network; the listener is
        // called later through the request callback.
        new Handler(Looper.getMainLooper()).post(
                new JsonpRequest$2(request, requestContext, wrappedCallback, requestUri, callbackName));
        return new JsonpRequest$3(request);
    }

    /**
     * MVAPixel sends this value as pas.
     */
    @Override
    final String getFormat() {
        return "dfp";
    }

    /**
     * MVAPixel sends this value as pag1.
     */
    @Override
    final String getDefaultTarget() {
        return "default";
    }

    /**
     * MVAPixel sends this value as pag2.
     */
    @Override
    final String getUnitID() {
        return mUnitID;
    }

    @Override
    public final String toString() {
        // Targets prints as null when the unit has no targeting.
        return "DFPAdUnit\t" + "Unit ID: " + mUnitID + "\t" + "Unit Size: " + mUnitSize + "\t" + "Targets: " + mTargets;
    }
}
