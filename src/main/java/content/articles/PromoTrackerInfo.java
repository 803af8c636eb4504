/*
 * An immutable value of three ints, with equals, hashCode and toString built from all three.
 */
package content.articles;

public final class PromoTrackerInfo {
    public final int logo;
    public final int promoText;
    public final int trackerType;

    public PromoTrackerInfo(int logo,
                            int promoText,
                            int trackerType) {
        this.logo = logo;
        this.promoText = promoText;
        this.trackerType = trackerType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The class is final, so instanceof matches only another PromoTrackerInfo, and it is equal
        // only if all three ints match.
        if (obj instanceof PromoTrackerInfo) {
            PromoTrackerInfo other = (PromoTrackerInfo) obj;
            return logo == other.logo
                    && promoText == other.promoText
                    && trackerType == other.trackerType;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the int itself, so logo 1, promoText 2 and trackerType 3 give
        // 1, then 31 * 1 + 2 = 33, then 31 * 33 + 3 = 1026.
        int ret = Integer.hashCode(logo);
        ret = 31 * ret + Integer.hashCode(promoText);
        ret = 31 * ret + Integer.hashCode(trackerType);
        return ret;
    }

    /**
     * Prints, for example, PromoTrackerInfo(logo=1, promoText=2, trackerType=3).
     */
    @Override
    public String toString() {
        //noinspection StringBufferReplaceableByString
        return new StringBuilder("PromoTrackerInfo(")
                .append("logo=").append(logo)
                .append(", promoText=").append(promoText)
                .append(", trackerType=").append(trackerType)
                .append(")")
                .toString();
    }
}
