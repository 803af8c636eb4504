/*
 * Builds a new platform context entry on every call, with no caching. The delegate's mapped
 * fields, when present, are copied first. Then the version, the locale's country, the full locale
 * string and the source marker are written, so these four keys replace any delegate values with
 * the same names.
 */
package app.contexts;

import app.tracking.data.EventData;
import app.tracking.data.EventPayload;
import app.tracking.events.PayloadMapper;

import android.content.Context;

import com.zennezo.utils.CommonUtils;

import java.util.Locale;
import java.util.Map;

public final class PlatformContextSource implements ContextSource {
    /**
     * Formatted once, when the class loads, as the first value followed by the second in
     * parentheses.
     */
    public static final String platformVersion =
            String.format("%1$s (%2$s)", "7.85", Integer.valueOf(336));

    public final PayloadMapper delegate;

    public PlatformContextSource(PayloadMapper delegate) {
        this.delegate = delegate;
    }

    @Override
    public EventData buildContext(Context context, Map<String, Object> payload, Object dataHint) {
        final EventPayload data = new EventPayload();
        // A null result from the delegate is allowed; only the four fixed keys are sent in that
        // case.
        Map<String, Object> mapped = delegate.map(context, payload, dataHint);
        if (mapped != null) {
            data.putAll(mapped);
        }

        final Locale locale = CommonUtils.getLocale(context);

        data.put("platform_ver", platformVersion);
        data.put("platform_country_id", locale.getCountry());
        data.put("platform_hub", locale.toString());
        data.put("internal_source", "android");

        EventData result = new EventData("iglu:com.ehg-pp/context-source/jsonschema/1-0-0");
        result.fields.put("data", data.values);
        return result;
    }
}
