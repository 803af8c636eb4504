/*
 * Public, serializable view of one loaded native ad. It owns copies of the parsed tag, content and
 * unit, plus a UUID, host, property ID and label. The getters read title, description and
 * destination URL from the content data, and the sponsor name from the raw content's sponsor
 * object. The package constructor gives each new ad a fresh random UUID. The copy constructor
 * keeps the UUID, so copies such as the one MVAPixel makes still identify the same ad.
 */
package me.polar.mediavoice;

import android.net.Uri;

import java.io.Serializable;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONObject;

/**
 * An opaque instance of a native ad.
 */
public final class NativeAd implements Serializable {
    private static final long serialVersionUID = 2L;

    public final String getTitle() {
        final JSONObject c = mContent.getData();
        return JsonUtils.optString(c, "title");
    }

    public final String getDescription() {
        final JSONObject c = mContent.getData();
        return JsonUtils.optString(c, "description");
    }

    public final String getSponsorName() {
        final JSONObject s = mContent.mRawContent.optJSONObject("sponsor");
        return JsonUtils.optString(s, "name");
    }

    /**
     * A null destUrl string gives a null Uri instead of being passed to Uri.parse.
     */
    public final Uri getDestinationUri() {
        final JSONObject c = mContent.getData();
        final String s = JsonUtils.optString(c, "destUrl");
        if (s == null) {
            return null;
        } else {
            return Uri.parse(s);
        }
    }

    public final Properties getTargeting() {
        return mContent.getTargeting();
    }

    final NativeAdTag mTag;
    private final NativeAdContent mContent;
    final NativeAdUnit mUnit;
    final UUID mUUID;
    private final String mHost;
    final String mPropertyID;
    final String mLabel;

    /**
     * Host and label may be null; every other argument is checked, and a bad one raises
     * IllegalArgumentException.
     */
    NativeAd(final NativeAdTag tag, final NativeAdContent content, final NativeAdUnit unit, final String host, final String propertyID, final String label) {

        if (tag == null) {
            throw new IllegalArgumentException("tag is null");
        }

        if (content == null) {
            throw new IllegalArgumentException("content is null");
        }

        if (unit == null) {
            throw new IllegalArgumentException("unit is null");
        }

        if (propertyID == null) {
            throw new IllegalArgumentException("propertyID is null");
        }

        if (propertyID.isEmpty()) {
            throw new IllegalArgumentException("propertyID is empty");
        }

        // Tag and content go through their copy constructors and the unit through copy(), so this
        // ad holds its own instances, not the caller's.
        mTag = new NativeAdTag(tag);
        mContent = new NativeAdContent(content);
        mUnit = unit.copy();
        mUUID = UUID.randomUUID();
        mHost = host;
        mPropertyID = propertyID;
        mLabel = label;
    }

    public NativeAd(final NativeAd other) {
        if (other == null) {
            throw new IllegalArgumentException("other is null");
        }

        mTag = new NativeAdTag(other.mTag);
        mContent = new NativeAdContent(other.mContent);
        mUnit = other.mUnit.copy();
        mUUID = other.mUUID;
        mHost = other.mHost;
        mPropertyID = other.mPropertyID;
        mLabel = other.mLabel;
    }

    public final String toString() {
        return "Tag: " + mTag.toString() + "\t" + "Content: " + mContent.toString() + "\t" + "Unit: " + mUnit.toString() + "\t" + "UUID: " + mUUID.toString() + "\t" + "Host: " + mHost + "\t" +
                "Property ID: " + mPropertyID + "\t" + "Label: " + mLabel;
    }

}
