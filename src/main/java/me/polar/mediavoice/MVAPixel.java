/*
 * Builds one tracking pixel URI for an ad event and hands it to PixelService to send. The
 * constructor snapshots the event data and copies the ad. send() gathers ad, event-key, app and
 * device fields into a map, appends the non-null ones as query parameters in key order onto the
 * base URI, and starts the service with the URI, the logging flag and an event description. The
 * base URI is the default unless setBaseUri replaced it, and the copy constructor carries it over.
 */
package me.polar.mediavoice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class MVAPixel {
    private final Context context;
    private final AdDescriptor adInfo;
    private final DebugLogger logger;
    private final MVAPixel$Kind kind;
    private final String placement;
    private final EventKey eventKey;
    private final NativeAd ad;
    private final String panel;
    private final Double durationSeconds;

    /**
     * Shared by all instances; each thread gets its own formatter for mvts.
     */
    private static final ThreadLocal decimalFormat = new MVAPixel$1();

    private Uri baseUri;
    private static final Uri defaultUri = Uri.parse("http://pixel-cdn.vendor.example/nt");
    /**
     * Maps each MVAPixel$Kind to its t value; the static block below fills it once.
     */
    private static final Map kindCodes = new HashMap ();

    /**
     * The pixel ID is URI-encoded so that it forms a single path segment.
     */
    static final Uri buildDebugUri(String pixelId) {
        return Uri.parse("http://debug-cdn.vendor.example/nativeads/v1.4.0/json/debugpixel/" + Uri.encode(pixelId));
    }

    static {
        kindCodes.put(MVAPixel$Kind.IMPRESSION, "i");
        kindCodes.put(MVAPixel$Kind.CLICK, "c");
        kindCodes.put(MVAPixel$Kind.PAGE_VIEW, "p");
        kindCodes.put(MVAPixel$Kind.PING, "x");
    }

    MVAPixel(final Context context, final AdDescriptor adInfo, final DebugLogger logger,
             final MVAPixel$Kind kind, final String placement, final EventKey eventKey, final NativeAd ad,
             final String panel, final Double durationSeconds) {

        this.context = context;
        // A null descriptor is replaced with an empty one, so adInfo is never null.
        this.adInfo = (adInfo == null) ? new AdDescriptor() : adInfo;
        this.logger = logger;
        this.kind = kind;
        this.placement = placement;
        this.eventKey = eventKey;
        // The NativeAd copy constructor throws IllegalArgumentException on null, so every pixel
        // needs an ad; the copy keeps the ad's UUID.
        this.ad = new NativeAd(ad);
        this.panel = panel;
        this.durationSeconds = durationSeconds;

        // The copy constructor relies on this default being set first and then overwrites it.
        this.baseUri = defaultUri;
    }

    MVAPixel(final MVAPixel source) {
        this(source.context, source.adInfo, source.logger, source.kind, source.placement, source.eventKey,
                source.ad, source.panel, source.durationSeconds);
        this.baseUri = source.baseUri;
    }

    /**
     * Reads the app's versionCode. A NameNotFoundException yields an empty string instead of
     * failing the send.
     */
    private String getVersionCode() {
        Context ctx = this.context;
        int code;
        try {
            code = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException exc) {
            return "";
        }
        return Integer.toString(code);
    }

    final void send() {
        // PixelService takes an array of URIs, and this pixel always fills exactly one slot.
        final Uri[] uris = new Uri[1];

        final Uri.Builder uriBuilder = this.baseUri.buildUpon();
        final Map params = new HashMap();

        params.put("a", this.eventKey.aicID);
        params.put("c", this.ad.mTag.mCreative.mInstance);
        params.put("e", this.eventKey.eventID);
        params.put("l", this.ad.mLabel);

        final Double d = this.durationSeconds;
        // With no duration, mvts stays null and is left out of the query. Otherwise 12.34 seconds
        // becomes "12.3", with a dot on any device locale.
        final String mvts = (d == null) ? null : ((DecimalFormat)decimalFormat.get()).format(d.doubleValue());
        params.put("mvts", mvts);

        // Non-string values are appended via toString, so this becomes "1".
        params.put("n", Integer.valueOf(1));
        params.put("oa", this.getVersionCode());
        params.put("ob", this.context.getPackageName());
        AdDescriptor ai = this.adInfo;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String manupacturerModel;

        // Avoids repeating the maker: manufacturer "Acme" with model "Acme X1" gives "Acme X1",
        // and with model "X1" also gives "Acme X1". The check is case-sensitive.
        if (!model.startsWith(manufacturer)) {
            manupacturerModel = manufacturer + " " + model;
        } else {
            manupacturerModel = model;
        }
        params.put("om", manupacturerModel);
        params.put("ot", "g");
        ai = this.adInfo;
        params.put("ov", Build.VERSION.RELEASE);
        params.put("p", this.placement);
        String pag1 = this.ad.mUnit.getDefaultTarget();
        String pag2 = this.ad.mUnit.getUnitID();
        params.put("pag1", pag1);
        params.put("pag2", pag2);
        // panp is set only for impressions, and a null panel leaves it out as well.
        if (this.kind == MVAPixel$Kind.IMPRESSION) {
            String s = this.panel;
            params.put("panp", s);
        }
        String format = this.ad.mUnit.getFormat();
        params.put("pas", format);
        // pvrt is added only for page views.
        if (this.kind == MVAPixel$Kind.PAGE_VIEW) {
            params.put("pvrt", "i");
        }
        final String rqcpt = "a";
        params.put("s", this.eventKey.sessionID);
        // All four kinds are mapped in kindCodes; an unmapped kind would give null and drop t.
        final String t = (String)kindCodes.get(kind);
        params.put("t", t);
        Locale locale = Locale.US;
        String atype;
        // Lower-casing with Locale.US keeps the result the same on every device locale.
        atype = this.eventKey.userID.toString().toLowerCase(locale);
        params.put("u", atype);
        params.put("v", this.eventKey.vicID);
        final String w = "1.3.1";
        params.put("w", w);
        params.put("y", rqcpt);
        params.put("z", "v1.4.0");

        String ds[];
        // Sorting fixes the parameters in alphabetical key order, and null values are skipped
        // below.
        ds = (String[])params.keySet().toArray(new String[0]);
        Arrays.sort(ds);
        for (String s1 : ds)
        {
            Object obj = params.get(s1);
            if (obj != null)
                uriBuilder.appendQueryParameter(s1, obj.toString());
        }

        uris[0] =  uriBuilder.build();

        // PixelService does the delivery; NativeAdEvent$DispatchTask uses the same three extra
        // names.
        final Intent intent = new Intent(this.context, PixelService.class);

        intent.putExtra("me.polar.mediavoice.PixelService.LOGGING_ENABLED", this.logger.enabled);
        intent.putExtra("me.polar.mediavoice.PixelService.URI_ARRAY", uris);
        intent.putExtra("me.polar.mediavoice.PixelService.EVENT_DESCRIPTION", this.eventKey.toString());
        this.context.startService(intent);
    }

    /**
     * Null restores the default base URI rather than leaving baseUri null for send() to
     * dereference.
     */
    final void setBaseUri(final Uri uri) {
        if (uri != null) {
            this.baseUri = uri;
        } else {
            this.baseUri = defaultUri;
        }
    }
}
