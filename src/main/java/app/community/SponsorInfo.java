/*
 * Holds a sponsor name and logo URL read from JSON fields and copies them onto a ProfileDraft as
 * an ImageInfo. With any typeId other than 2, equality, hashing and toString fall back to Object's
 * identity-based versions. With type 2, equality matches a ContributorKey by its first and second
 * fields.
 */
package app.community;

import android.text.TextUtils;
import android.util.JsonReader;

import content.articles.ImageInfo;
import app.sync2.ProviderUtils;
import util.ContributorKey;

import com.zennezo.utils.ParcelWebUriUtils;

import java.io.IOException;

public final class SponsorInfo implements RequestDecorator {
    // Type 2 compares, hashes and prints itself as a pair of both values
    public final int typeId;
    public String sponsorName;
    public String sponsorLogoUrl;

    public SponsorInfo(int typeId) {
        this.typeId = typeId;
    }

    /**
     * Always type 1. batterHashCode acts as a bit mask: bit 0x1 drops the name and bit 0x4 drops
     * the logo URL. For example, mask 5 leaves both null, and mask 2 keeps both.
     */
    public SponsorInfo(String sponsorName, String sponsorLogoUrl, int batterHashCode) {
        typeId = 1;
        sponsorName = (batterHashCode & 0x1) != 0 ? null : sponsorName;
        sponsorLogoUrl = (batterHashCode & 0x4) != 0 ? null : sponsorLogoUrl;
        this.sponsorName = sponsorName;
        this.sponsorLogoUrl = sponsorLogoUrl;
    }

    @Override
    public void apply(ProfileDraft context) {
        // Runs when either value is non-empty, so the ImageInfo may carry a null name, and the
        // logo URL is converted even when empty. It replaces any imageInfo already on the draft.
        if (!TextUtils.isEmpty(sponsorLogoUrl) || !TextUtils.isEmpty(sponsorName)) {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.url = ParcelWebUriUtils.toAgoraImageUrl(sponsorLogoUrl);
            imageInfo.name = sponsorName;
            context.imageInfo = imageInfo;
        }
    }

    @Override
    public boolean equals(Object o) {
        switch (typeId) {
            case 2: {
                if (!(o instanceof ContributorKey)) return false;
                ContributorKey pair = (ContributorKey) o;
                // Strings match when both are null or when they are equal by equals.
                return (
                        (pair.first == sponsorName || (pair.first != null && pair.first.equals(sponsorName)))
                                &&
                                (pair.second == sponsorLogoUrl || (pair.second != null && pair.second.equals(sponsorLogoUrl)))
                );
            }
            default:
                return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        switch (typeId) {
            case 2: {
                int result = this.sponsorName == null ? 0 : this.sponsorName.hashCode();
                // XOR of the two hashes, with null counting as 0. For example, identical name and
                // logo strings hash to 0.
                return result ^ (sponsorLogoUrl != null ? sponsorLogoUrl.hashCode() : 0);
            }
            default:
                return super.hashCode();
        }
    }

    @Override
    public boolean parseField(JsonReader reader, String fieldName) throws IOException {
        // Returns true only for the two sponsor keys, so the caller can handle other fields. A
        // value read by ProviderUtils.readString falls back to null.
        switch (fieldName) {
            case "SponsorName": {
                sponsorName = ProviderUtils.readString(reader, null);
                return true;
            }
            case "SponsorLogoURL": {
                sponsorLogoUrl = ProviderUtils.readString(reader, null);
                return true;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public String toString() {
        switch (typeId) {
            case 2: {
                StringBuilder builder = new StringBuilder();
                builder.append("Pair{");
                // Nulls print as "null", e.g. name "A" with no logo gives "Pair{A null}".
                builder.append(this.sponsorName).append(" ").append(sponsorLogoUrl);
                builder.append("}");
                return builder.toString();
            }
            default:
                return super.toString();
        }
    }

}
