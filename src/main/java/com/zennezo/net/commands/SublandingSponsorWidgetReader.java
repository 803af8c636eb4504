/*
 * Handles the "Widget" field of a content response during ContentParser's parse and pulls sponsor
 * details out of an array of Name/Value pairs. handleName claims only that field and reads it into
 * three fields. apply then copies those fields as a ProductSponsor onto the parse result, so apply
 * should run after parsing has finished.
 */
package com.zennezo.net.commands;

import android.util.JsonReader;

import androidx.annotation.NonNull;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.articles.ProductSponsor;
import com.zennezo.utils.UrlUtils;

import java.io.IOException;

public class SublandingSponsorWidgetReader implements ContentParser.NameHandler {

    public String sponsorName;
    public String sponsorUrl;
    public String sponsorLogoUrl;

    @Override
    public boolean handleName(@NonNull JsonReader reader, @NonNull String name) throws IOException {
        // Returning false for any other field name leaves that field for the caller to handle.
        if ("Widget".equals(name)) {
            readSponsors(reader);
            return true;
        }
        return false;
    }


    public final void readSponsors(JsonReader jr) throws IOException {
        // The input looks like [{"Name":"SponsorName","Value":"X"}]. Fields other than Name and
        // Value inside each object are skipped.
        jr.beginArray();
        while (jr.hasNext()) {
            jr.beginObject();
            String key = null;
            String value = null;
            while (jr.hasNext()) {
                String name = jr.nextName();
                switch (name) {
                    case "Name":
                        key = ContentUtils.optString(jr, null);
                        break;
                    case "Value":
                        value = ContentUtils.optString(jr, null);
                        break;
                    default:
                        jr.skipValue();
                        break;
                }
            }
            // A pair missing its name or value is ignored, as is any name other than the three
            // sponsor keys. If a key repeats, the last value read wins.
            if (key != null && value != null) {
                switch (key) {
                    case "SponsorName":
                        this.sponsorName = value;
                        break;
                    case "SponsorURL":
                        this.sponsorUrl = value;
                        break;
                    case "SponsorLogoURL":
                        this.sponsorLogoUrl = value;
                        break;
                }
            }
            jr.endObject();
        }
        jr.endArray();
    }

    @Override
    public void apply(@NonNull ContentParser.ParseResult target) {
        // A sponsor object is built even if no widget was read, in which case the fields passed in
        // are null. The logo URL goes through fixImageUrl and the sponsor URL through
        // fixContentUrl.
        target.sponsor = new ProductSponsor()
                .setSponsorLogo(UrlUtils.fixImageUrl(sponsorLogoUrl))
                .setSponsorName(sponsorName)
                .setSponsorUrl(UrlUtils.fixContentUrl(sponsorUrl));
    }
}
