/*
 * Handles the Volley result of a related-feed request on behalf of RelatedPlaylist. Separate
 * instances play separate roles: a MODE_JSON instance parses a JSON body, a MODE_XML instance
 * parses an XML feed through FeedXmlHandler, and a MODE_ERROR instance serves as the error
 * callback, where onErrorResponse maps the failure to a numbered error. All of them share one
 * MultiModeTask holder. Its first slot carries the RelatedPlaylist and its second the
 * ErrorEventBridge. Parsed items go to RelatedPlaylist.setItems and failures go to reportError.
 */
package related;

import F2.AccountUtils;
import F2.ContentSubscription;
import F2.ResponseListener;

import P1.MultiModeTask;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.jwplayer.api.b.a.t_2;

import app.events.ErrorEventBridge;

import app.util2.AppUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Listener for feed response
 */
public final class FeedResponseListener implements ResponseListener, ContentSubscription {
    /**
     * Passed as responseType. onResponse only tells MODE_JSON apart, so any other value,
     * MODE_ERROR included, takes the XML path if a success response reaches it.
     */
    static final int MODE_XML = 2;
    static final int MODE_ERROR = 1;
    static final int MODE_JSON = 0;

    /**
     * Cast on use: first must be the RelatedPlaylist to fill and second the ErrorEventBridge to
     * report to.
     */
    public final MultiModeTask holder;
    public final int responseType;

    public FeedResponseListener(MultiModeTask holder, int responseType){
        this.responseType = responseType;
        this.holder = holder;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        MultiModeTask loadState = holder;
        // A malformed URL is recognised from the message text and reported on its own; the network
        // checks below are skipped for it.
        if (error.getCause() instanceof RuntimeException && error.getMessage() != null && error.getMessage().contains("Bad URL")) {
            ((ErrorEventBridge) loadState.second).reportError(302003, "Error code: 302003 Related malformed URL");
        } else {
            AccountUtils nr = error.networkResponse;
            // The status ranges are separate checks, so a 4xx gives 302400, a 5xx gives 302599 and
            // any other code, such as a 3xx, gives nothing here.
            if (nr != null) {
                if (nr.statusCode >= 400 && nr.statusCode <= 499) {
                    ((ErrorEventBridge) loadState.second).reportError(302400, "Error code: 302400 Related Feed NetworkError");
                }
                if (nr.statusCode >= 500 && nr.statusCode <= 599) {
                    ((ErrorEventBridge) loadState.second).reportError(302599, "Error code: 302599 Related Feed NetworkError");
                }
            }
            // Checked after the status ranges, so a timeout that also carries a 4xx or 5xx
            // response reports twice, while an error with no response that is not a timeout
            // reports nothing.
            if (error instanceof TimeoutError) {
                ((ErrorEventBridge) loadState.second).reportError(302001, "Error code: 302001 Related Feed NetworkError");
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        switch (responseType) {
            case MODE_JSON:
                JSONObject jo = (JSONObject) response;
                MultiModeTask loadState = holder;
                // A null body is ignored: no items are set and no error is reported.
                if (jo != null) {
                    RelatedPlaylist loader = (RelatedPlaylist) loadState.first;
                    // The raw feed is kept so the analytics payloads in RelatedPlaylist can
                    // include it.
                    loader.feedData = jo;
                    t_2 parser = AppUtils.createJwParser();
                    try {
                        // Only the top-level "playlist" array is read; a missing key or a bad
                        // entry throws JSONException and becomes 302611.
                        loader.setItems(parser.a(jo.getJSONArray("playlist")));
                    } catch (JSONException e) {
                        ((ErrorEventBridge) loadState.second).reportError(302611, "Error code: 302611 Related Feed JSON Parsing Error");
                    }
                }
                break;
            default:
                MultiModeTask loadState2 = holder;
                RelatedPlaylist loader2 = (RelatedPlaylist) loadState2.first;
                ErrorEventBridge errorBridge = (ErrorEventBridge) loadState2.second;
                try {
                    String xml = (String) response;
                    // Null or empty text is reported as an empty playlist (302602) rather than as
                    // a parse error.
                    if (xml != null && !xml.isEmpty()) {
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        factory.setNamespaceAware(true);
                        SAXParser parser = factory.newSAXParser();
                        XMLReader xmlReader = parser.getXMLReader();
                        // Both external entity features are turned off so the parser does not
                        // resolve entity references to outside resources while it reads the feed.
                        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        FeedXmlHandler handler = new FeedXmlHandler();
                        xmlReader.setContentHandler(handler);
                        InputSource inputSource = new InputSource(new StringReader(xml));
                        inputSource.setEncoding("UTF-8");
                        xmlReader.parse(inputSource);
                        ArrayList items = handler.items;
                        t_2 parser2 = AppUtils.createJwParser();
                        try {
                            // For XML feeds, feedData is a wrapper holding the serialized items
                            // under "feed_data"; a failure here is only printed and the items are
                            // still set.
                            loader2.feedData = new JSONObject().put("feed_data", parser2.d(items));
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        loader2.setItems(items);
                    } else {
                        errorBridge.reportError(302602, "Error code: 302602 Related playlist returned is empty");
                    }
                } catch (ParserConfigurationException | SAXException | IOException e) {
                    // Malformed XML, a parser that cannot be built and a read failure all map to
                    // 302601, and setItems is not called.
                    errorBridge.reportError(302601, "Error code: 302601 Related Feed XML Parsing Error");
                }
                break;
        }
    }
}
