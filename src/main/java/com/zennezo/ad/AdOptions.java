/*
 * Gathers the settings for one ad request: the unit id, request-wide values such as extras,
 * location, correlator and tracking ids, and per-position values kept in ActivityRegistry maps
 * keyed by ad position. The private constructor leaves Builder as the only way to create one, and
 * each setter writes straight into the single AdOptions the builder owns. Expected positions must
 * be set before build, which then gives each expected position whose template lookup returns null
 * the default pair UNIFIED and CUSTOM_TEMPLATE. Getters hand out the live fields and registries,
 * so builder calls made after build still change the returned object.
 */
package com.zennezo.ad;

import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdSize;

import app.collections.ActivityPayloadRegistry;
import app.collections.ActivityRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class AdOptions {
    @NonNull
    public final String unitId;
    /**
     * Each registry below is keyed by the int ad position passed to the matching builder setter.
     */
    @NonNull
    public final ActivityRegistry<Bundle> extraSpecificParams;
    @NonNull
    public final ActivityRegistry<AdTemplate[]> supportedTemplates;
    @NonNull
    public final ActivityRegistry<String[]> overrideCustomTemplates;
    @NonNull
    public final ActivityRegistry<Boolean> coverMediaEnabled;
    @NonNull
    public final ActivityRegistry<Boolean> amazonTamEnabled;
    @NonNull
    public final ActivityRegistry<Boolean> nativeAdBannerBackfillEnabled;
    @NonNull
    public final ActivityRegistry<AdSize> adSizes;
    @NonNull
    public final ActivityRegistry<AdSize[]> nativeAdBannerBackfillAdSizes;
    @NonNull
    public final ActivityRegistry<Boolean> prebidEnabled;
    @NonNull
    public final ActivityRegistry<Boolean> nimbusEnabled;
    /**
     * Request-wide extras. This starts as an empty Bundle, and setExtraParams(Bundle) turns null
     * into a new empty one.
     */
    public Bundle extraParams;
    public int adChoicesPosition;
    public Location location;
    public Correlator correlator;
    public String contentUrl;
    public String nimbusRequestPosition;
    public String prebidRequestId;
    public String zdCoreContentUrl;
    /**
     * Stays null until setExpectedPositions, setInterstitialAdPosition or
     * setBannerNativeDesignExpectedPositions runs. build loops over it, so one of these must come
     * first.
     */
    public int[] expectedPositions;
    /**
     * Tracking stays allowed unless setTrackingAllowed(false) is called.
     */
    public boolean trackingAllowed = true;
    /**
     * Final and created here, so setTrackingInfo fills this one instance in place instead of
     * replacing it.
     */
    public final TrackingInfo trackingInfo = new TrackingInfo();

    @NonNull
    public String getUnitId() {
        return unitId;
    }

    public int getAdChoicesPosition() {
        return adChoicesPosition;
    }

    @NonNull
    public ActivityRegistry<AdSize> getAdSizes() {
        return adSizes;
    }

    @NonNull
    public ActivityRegistry<Boolean> getAmazonTamEnabled() {
        return amazonTamEnabled;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public Correlator getCorrelator() {
        return correlator;
    }

    @NonNull
    public ActivityRegistry<Boolean> getCoverMediaEnabled() {
        return coverMediaEnabled;
    }

    /**
     * Returns null when no expected positions were set.
     */
    @NonNull
    public int[] getExpectedPositions() {
        return expectedPositions;
    }

    @NonNull
    public Bundle getExtraParams() {
        return extraParams;
    }

    @NonNull
    public ActivityRegistry<Bundle> getExtraSpecificParams() {
        return extraSpecificParams;
    }

    public Location getLocation() {
        return location;
    }

    @NonNull
    public ActivityRegistry<AdSize[]> getNativeAdBannerBackfillAdSizes() {
        return nativeAdBannerBackfillAdSizes;
    }

    @NonNull
    public ActivityRegistry<Boolean> getNativeAdBannerBackfillEnabled() {
        return nativeAdBannerBackfillEnabled;
    }

    public String getNimbusRequestPosition() {
        return nimbusRequestPosition;
    }

    @NonNull
    public ActivityRegistry<String[]> getOverrideCustomTemplates() {
        return overrideCustomTemplates;
    }

    public String getPrebidRequestId() {
        return prebidRequestId;
    }

    public ActivityRegistry<AdTemplate[]> getSupportedTemplates() {
        return supportedTemplates;
    }

    @NonNull
    public TrackingInfo getTrackingInfo() {
        return trackingInfo;
    }

    public String getZdCoreContentUrl() {
        return zdCoreContentUrl;
    }

    /**
     * Returns the whole per-position registry rather than one flag, and callers look up their own
     * position in it.
     */
    @NonNull
    public ActivityRegistry<Boolean> isNimbusEnabled() {
        return nimbusEnabled;
    }

    @NonNull
    public ActivityRegistry<Boolean> isPrebidEnabled() {
        return prebidEnabled;
    }

    public boolean isTrackingAllowed() {
        return trackingAllowed;
    }

    /**
     * Every registry starts empty, built with null, and extras start as a zero-capacity Bundle.
     * The unit id is fixed from here on.
     */
    private AdOptions(@NonNull String unitId) {
        this.unitId = unitId;
        this.extraSpecificParams = new ActivityRegistry<>(null);
        this.supportedTemplates = new ActivityRegistry<>(null);
        this.overrideCustomTemplates = new ActivityRegistry<>(null);
        this.coverMediaEnabled = new ActivityRegistry<>(null);
        this.amazonTamEnabled = new ActivityRegistry<>(null);
        this.nativeAdBannerBackfillEnabled = new ActivityRegistry<>(null);
        this.adSizes = new ActivityRegistry<>(null);
        this.nativeAdBannerBackfillAdSizes = new ActivityRegistry<>(null);
        this.prebidEnabled = new ActivityRegistry<>(null);
        this.nimbusEnabled = new ActivityRegistry<>(null);
        this.extraParams = new Bundle(0);
        // default AdChoices position
        this.adChoicesPosition = 3;
    }

    /**
     * A plain holder of a screen id and a page view id. Both start null and are filled by
     * Builder.setTrackingInfo.
     */
    public static class TrackingInfo {
        public String screenId;
        public String pageViewId;

        public String getSnowplowPageViewId() {
            return pageViewId;
        }

        public String getSnowplowScreenId() {
            return screenId;
        }

        public void setSnowplowPageViewId(String pageviewId) {
            this.pageViewId = pageviewId;
        }

        public void setSnowplowScreenId(String screenId) {
            this.screenId = screenId;
        }
    }

    /**
     * Builder for {@link AdOptions} objects.
     */
    public static class Builder {
        /**
         * The single instance that build returns. Because it is never copied, a builder reused
         * after build keeps changing that same object.
         */
        public final AdOptions options;
        /**
         * These two flags record which of setAdsSizes and setBannerNativeDesignExpectedPositions
         * ran, so calling the other afterwards throws IllegalStateException, whichever comes
         * first.
         */
        public boolean bannerNativeDesignSet;
        public boolean adsSizesSet;

        /**
         * For each expected position, asks ActivityPayloadRegistry.get for its templates and
         * stores the defaults when the answer is null. Positions that already have their own list
         * keep it. This throws NullPointerException if expected positions were never set.
         */
        @NonNull
        public AdOptions build() {
            for (int position : options.expectedPositions) {
                if (ActivityPayloadRegistry.get(options.supportedTemplates, position) == null) {
                    options.supportedTemplates.put(position, getDefaultTemplates());
                }
            }
            return options;
        }

        /**
         * Returns the shared static array itself, so build hands the same array instance to every
         * position it fills.
         */
        @NonNull
        private static AdTemplate[] getDefaultTemplates() {
            return DEFAULT_TEMPLATES;
        }

        public int getAdChoicesPosition() {
            return options.getAdChoicesPosition();
        }

        @NonNull
        public String getAdUnitId() {
            return options.getUnitId();
        }

        /**
         * Despite the name, this returns whatever expected positions are set, not only the {0}
         * from setInterstitialAdPosition, and null if none are set.
         */
        public int[] getInterstitialAdPosition() {
            return options.expectedPositions;
        }

        @NonNull
        public Bundle getExtraParams() {
            return options.extraParams;
        }

        public Builder(@NonNull String unitId) {
            options = new AdOptions(unitId);
        }

        /**
         * Keys sizes by array index, not by ad position: sizes[0] goes to key 0, sizes[1] to key
         * 1, and so on. Keys past the array's end keep what they held.
         */
        private void setAdsSizesInternal(@NonNull AdSize[] adSizes) {
            for (int i = 0; i < adSizes.length; i++) {
                options.adSizes.put(i, adSizes[i]);
            }
        }

        @SuppressWarnings("SameParameterValue")
        public Builder setAdChoicesPosition(int adChoicesPosition) {
            options.adChoicesPosition = adChoicesPosition;
            return this;
        }

        /**
         * The check above makes this throw after the banner native design setup. Setting the flag
         * before storing the sizes makes the reverse order throw too.
         */
        public Builder setAdsSizes(@NonNull AdSize[] adSizes) {
            if (this.bannerNativeDesignSet) {
                throw new IllegalStateException("#setAdsSizes(AdSize) must not be called with #setBannerNativeDesignExpectedPositions(int[])");
            }
            this.adsSizesSet = true;
            setAdsSizesInternal(adSizes);
            return this;
        }

        /**
         * Stores the given positions, then asks AdUtils for one FLUID size per position and turns
         * off banner backfill, Amazon TAM, Prebid and Nimbus. These settings use positions
         * generated from the count alone, not the given values: for {3, 7}, they cover whatever
         * generatePositions(2) returns.
         */
        public Builder setBannerNativeDesignExpectedPositions(int[] expectedPositions) {
            if (this.adsSizesSet) {
                throw new IllegalStateException("#setAdsSizes(AdSize) must not be called with #setBannerNativeDesignExpectedPositions(int[])");
            }
            this.bannerNativeDesignSet = true;
            setExpectedPositions(expectedPositions);
            setAdsSizesInternal(AdUtils.generateAdSizes(expectedPositions.length, AdSize.FLUID));
            int[] positions = AdUtils.generatePositions(expectedPositions.length);
            // Disable backfill strategies in banner native design for ads
            setNativeAdBannerBackfillEnabled(positions, false);
            setAmazonTamEnabled(positions, false);
            setPrebidEnabled(positions, false);
            setNimbusEnabled(positions, false);
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            options.contentUrl = contentUrl;
            return this;
        }

        @SuppressWarnings("SameParameterValue")
        public Builder setCorrelator(Correlator correlator) {
            options.correlator = correlator;
            return this;
        }

        public Builder setCoverMediaEnabled(int position, boolean enabled) {
            options.coverMediaEnabled.put(position, enabled);
            return this;
        }

        /**
         * Marks each listed position true. Positions not listed are left as they are, and nothing
         * is set to false.
         */
        @SuppressWarnings("SameParameterValue")
        public Builder setCoverMediaEnabledPositions(@NonNull int[] expectedPropertyValues) {
            for (int expectedPosition : expectedPropertyValues) {
                setCoverMediaEnabled(expectedPosition, true);
            }
            return this;
        }

        /**
         * Keeps the caller's array itself, so later changes to that array are seen by build and by
         * the getters.
         */
        public Builder setExpectedPositions(@NonNull int[] expectedPositions) {
            options.expectedPositions = expectedPositions;
            return this;
        }

        /**
         * Convenience shortcut for {@link #setExpectedPositions(int[])}
         */
        public Builder setInterstitialAdPosition() {
            // Each call stores a new {0} array and replaces any earlier positions.
            return setExpectedPositions(new int[] { 0 });
        }

        @SuppressWarnings("SameParameterValue")
        public Builder setLocation(Location location) {
            options.location = location;
            return this;
        }

        public Builder setNimbusRequestPosition(String adPosition) {
            options.nimbusRequestPosition = adPosition;
            return this;
        }

        public Builder setPrebidRequestId(String requestId) {
            options.prebidRequestId = requestId;
            return this;
        }

        /**
         * Unlike the other per-position setters, this calls append rather than put. When no
         * templates are passed, an empty array is appended.
         */
        public Builder setSupportedTemplates(int position, @NonNull AdTemplate... templates) {
            options.supportedTemplates.append(position, templates);
            return this;
        }

        @SuppressWarnings("WeakerAccess")
        public Builder setTrackingAllowed(boolean trackingAllowed) {
            options.trackingAllowed = trackingAllowed;
            return this;
        }

        @SuppressWarnings("WeakerAccess")
        public Builder setTrackingInfo(String snowplowScreenId, String snowplowPageViewId) {
            options.trackingInfo.setSnowplowScreenId(snowplowScreenId);
            options.trackingInfo.setSnowplowPageViewId(snowplowPageViewId);
            return this;
        }

        /**
         * Copies the defaults into a list, removes each given template once, then appends what
         * remains. For example, CUSTOM_TEMPLATE leaves [UNIFIED], naming both leaves an empty
         * array, and naming one twice has the same effect as naming it once.
         */
        public Builder setUnsupportedTemplates(int position, @NonNull AdTemplate... templates) {
            Collection<AdTemplate> tempHolder = new ArrayList<>();
            Collections.addAll(tempHolder, getDefaultTemplates());
            for (AdTemplate template : templates) {
                tempHolder.remove(template);
            }
            options.supportedTemplates.append(position,
                    tempHolder.toArray(new AdTemplate[0]));
            return this;
        }

        public Builder setZdCoreContentUrl(String zdCoreContentUrl) {
            options.zdCoreContentUrl = zdCoreContentUrl;
            return this;
        }

        @NonNull
        public Builder setAmazonTamEnabled(int position, boolean enabled) {
            options.amazonTamEnabled.put(position, enabled);
            return this;
        }

        @NonNull
        public Builder setAmazonTamEnabled(@NonNull int[] positions, boolean enabled) {
            for (int position : positions) {
                setAmazonTamEnabled(position, enabled);
            }
            return this;
        }

        @NonNull
        public Builder setExtraParams(int position, Bundle extras) {
            options.extraSpecificParams.put(position, extras == null ? null : extras);
            return this;
        }

        /**
         * A null argument becomes a new empty Bundle. A non-null Bundle is kept as the same
         * object.
         */
        @NonNull
        public Builder setExtraParams(Bundle extras) {
            if (extras == null) {
                extras = new Bundle(0);
            }
            options.extraParams = extras;
            return this;
        }

        /**
         * Wraps the single id in a one-element array and stores it like overrideCustomTemplates,
         * replacing by position.
         */
        @NonNull
        public Builder overrideCustomTemplate(int position, @NonNull String overrideCustomTemplateId) {
            options.overrideCustomTemplates.put(position, new String[] { overrideCustomTemplateId });
            return this;
        }

        @NonNull
        public Builder overrideCustomTemplates(int position, @NonNull String[] overrideCustomTemplateIds) {
            options.overrideCustomTemplates.put(position, overrideCustomTemplateIds);
            return this;
        }

        /**
         * Removes only this position's specific extras; the request-wide extraParams stay as they
         * are.
         */
        @NonNull
        public Builder removeExtraParams(int position) {
            options.extraSpecificParams.remove(position);
            return this;
        }

        @NonNull
        public Builder setNimbusEnabled(int position, boolean enabled) {
            options.nimbusEnabled.put(position, enabled);
            return this;
        }

        /**
         * Applies the same flag to each listed position in turn, exactly as the single-position
         * overload does.
         */
        @NonNull
        public Builder setNimbusEnabled(@NonNull int[] positions, boolean enabled) {
            for (int position : positions) {
                setNimbusEnabled(position, enabled);
            }
            return this;
        }

        /**
         * Rejects an empty size array with IllegalArgumentException before storing anything.
         */
        public Builder setNativeAdBannerBackfillAdSizes(int position, @NonNull AdSize[] sizes) {
            if (sizes.length != 0) {
                options.nativeAdBannerBackfillAdSizes.put(position, sizes);
                return this;
            } else {
                throw new IllegalArgumentException("adSizes must not be empty");
            }
        }

        /**
         * Indexes sizes by each position's value, not by its place in positions: {1, 4} reads
         * sizes[1] and sizes[4]. sizes therefore needs more entries than the largest position, or
         * ArrayIndexOutOfBoundsException is thrown after the earlier positions are already stored.
         */
        @NonNull
        public Builder setNativeAdBannerBackfillAdSizes(@NonNull int[] positions, @NonNull AdSize[][] sizes) {
            for (int i : positions) {
                setNativeAdBannerBackfillAdSizes(i, sizes[i]);
            }
            return this;
        }

        @NonNull
        public Builder setNativeAdBannerBackfillEnabled(int position, boolean enabled) {
            options.nativeAdBannerBackfillEnabled.put(position, enabled);
            return this;
        }

        @NonNull
        public Builder setNativeAdBannerBackfillEnabled(@NonNull int[] positions, boolean enabled) {
            for (int position : positions) {
                setNativeAdBannerBackfillEnabled(position, enabled);
            }
            return this;
        }

        @NonNull
        public Builder setPrebidEnabled(int position, boolean enabled) {
            options.prebidEnabled.put(position, enabled);
            return this;
        }

        /**
         * Sets each listed position in turn. setBannerNativeDesignExpectedPositions calls this
         * with false.
         */
        @NonNull
        public Builder setPrebidEnabled(@NonNull int[] positions, boolean enabled) {
            for (int position : positions) {
                setPrebidEnabled(position, enabled);
            }
            return this;
        }

        /**
         * The order is UNIFIED then CUSTOM_TEMPLATE, and lists made by setUnsupportedTemplates
         * keep it.
         */
        public static final AdTemplate[] DEFAULT_TEMPLATES = {AdTemplate.UNIFIED, AdTemplate.CUSTOM_TEMPLATE};
    }
}
