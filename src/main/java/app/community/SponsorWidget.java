/*
 * Collects the sponsor name, URL and logo URL from a "Widget" field of a JSON response and writes
 * them into a ProfileDraft as a SponsorInfo. kind selects the layout: 0 expects an object holding
 * an "Attributes" array, and any other value expects the array directly. Each array entry is a
 * Name/Value pair. parseField fills the three fields as it reads, and apply must run afterwards to
 * build the SponsorInfo.
 */
package app.community;

import android.util.JsonReader;

import java.io.IOException;

import app.sync2.ProviderUtils;
import com.zennezo.utils.ParcelWebUriUtils;
import content.articles.SponsorInfo;

public final class SponsorWidget implements RequestDecorator {
    /**
     * 0 selects the object layout, and every other value, not just 1, selects the bare array
     * layout.
     */
    public final int kind;
    public String sponsorName;
    public String sponsorUrl;
    public String sponsorLogoUrl;
    public SponsorWidget(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean parseField(JsonReader reader, String name) throws IOException {
        // Returns true only when it has consumed the "Widget" value. For any other name it reads
        // nothing and returns false, leaving the value for the caller.
        switch (kind) {
            case 0:
                switch (name) {
                    case "Widget": {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            switch (reader.nextName()) {
                                case "Attributes": {
                                    reader.beginArray();
                                    while (reader.hasNext()) {
                                        reader.beginObject();
                                        // Reset for each entry, so a Name from one entry never
                                        // pairs with a Value from another.
                                        String attrName = null;
                                        String attrValue = null;
                                        while (reader.hasNext()) {
                                            switch (reader.nextName()) {
                                                case "Name":
                                                    attrName = ProviderUtils.readString(reader, null);
                                                    break;
                                                case "Value":
                                                    attrValue = ProviderUtils.readString(reader, null);
                                                    break;
                                                default:
                                                    reader.skipValue();
                                                    break;
                                            }
                                        }
                                        // Entries that lack a Name or a Value, or that have other
                                        // names, are ignored, and a repeated name overwrites the
                                        // earlier value.
                                        if (attrName != null && attrValue != null) {
                                            switch (attrName) {
                                                case "SponsorName":
                                                    sponsorName = attrValue;
                                                    break;
                                                case "SponsorLogoURL":
                                                    sponsorLogoUrl = attrValue;
                                                    break;
                                                case "SponsorURL":
                                                    sponsorUrl = attrValue;
                                                    break;
                                            }
                                        }
                                        reader.endObject();
                                    }
                                    reader.endArray();
                                    break;
                                }
                                default:
                                    // Keys of the Widget object other than "Attributes" are
                                    // skipped.
                                    reader.skipValue();
                                    break;
                            }
                        }
                        reader.endObject();
                        // The Widget value is fully consumed here, even when it held no
                        // attributes.
                        return true;
                    }
                }
                return false;
            default:
            // default shares this branch, so any kind other than 0 reads the Widget value as a
            // bare array of Name/Value objects.
            case 1:
                if ("Widget".equals(name)) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        String attrName = null;
                        String attrValue = null;
                        while (reader.hasNext()) {
                            switch (reader.nextName()) {
                                case "Name":
                                    attrName = ProviderUtils.readString(reader, null);
                                    break;
                                case "Value":
                                    attrValue = ProviderUtils.readString(reader, null);
                                    break;
                                default:
                                    reader.skipValue();
                                    break;
                            }
                        }
                        // The same pairing rules as the object layout apply: both parts are
                        // needed, and the last value for each name wins.
                        if (attrName != null && attrValue != null) {
                            switch (attrName) {
                                case "SponsorName":
                                    sponsorName = attrValue;
                                    break;
                                case "SponsorLogoURL":
                                    sponsorLogoUrl = attrValue;
                                    break;
                                case "SponsorURL":
                                    sponsorUrl = attrValue;
                                    break;
                            }
                        }
                        reader.endObject();
                    }
                    reader.endArray();
                    return true;
                }
                return false;
        }
    }

    @Override
    public final void apply(ProfileDraft profile) {
        // Both branches build the same SponsorInfo, so kind has no effect here.
        switch (kind) {
            default:
            case 1:
                SponsorInfo sponsorInfo = new SponsorInfo();
                // The logo and link URLs are converted through ParcelWebUriUtils, while the name
                // is stored as read. Fields never seen are still null when they are converted.
                sponsorInfo.logoUrl = ParcelWebUriUtils.toImageUrl(sponsorLogoUrl);
                sponsorInfo.name = sponsorName;
                sponsorInfo.url = ParcelWebUriUtils.toAbsoluteUrl(sponsorUrl);
                // Any sponsorInfo already on the profile is replaced.
                profile.sponsorInfo = sponsorInfo;
                break;
            case 0:
                SponsorInfo sponsor = new SponsorInfo();
                sponsor.logoUrl = ParcelWebUriUtils.toImageUrl(sponsorLogoUrl);
                sponsor.name = sponsorName;
                sponsor.url = ParcelWebUriUtils.toAbsoluteUrl(sponsorUrl);
                profile.sponsorInfo = sponsor;
                break;
        }
    }
}
