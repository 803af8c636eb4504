package analytics.events;

import com.snowplowanalytics.snowplow.event.SelfDescribing;
import com.snowplowanalytics.snowplow.payload.SelfDescribingJson;

import java.util.HashMap;
import java.util.Map;

/**
 * Snowplow's "deep link received" event: the link that opened the app and, when known, the
 * referrer it came from. The referrer may be set after construction, up to the moment the event
 * is tracked.
 */
public final class DeepLinkEvent extends SelfDescribing {
    public static final String SCHEMA = "iglu:com.snowplowanalytics.mobile/deep_link_received/jsonschema/1-0-0";

    public final String url;
    public String referrer;

    public DeepLinkEvent(String url) {
        super(new SelfDescribingJson(SCHEMA));
        this.url = url;
    }

    @Override
    public Map<String, Object> getDataPayload() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("url", url);
        if (referrer != null) {
            data.put("referrer", referrer);
        }
        return data;
    }
}
