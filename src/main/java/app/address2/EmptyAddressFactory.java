/*
 * A ConfigHelpers that supplies no-op parts: the shared EmptySuggestionSource, which suggests
 * nothing, and the NullPlaceFetcher, which resolves no address.
 */
package app.address2;

import app.consent2.CommonUtils;
import app.helpers.ConfigHelpers;

import app.suggest.MediaSource2;

public final class EmptyAddressFactory extends ConfigHelpers {
    public EmptyAddressFactory() {
    }

    @Override
    public MediaSource2 getBannerStyle() {
        return EmptySuggestionSource.INSTANCE;
    }

    @Override
    public CommonUtils getOptionsBuilder() {
        return NullPlaceFetcher.INSTANCE;
    }
}
