/*
 * Singleton fetcher that resolves no prediction: awaitResult returns null without contacting any
 * service, so PlaceDetailsLoader wraps a null address.
 */
package app.address2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.consent2.CommonUtils;

import app.suggest.MediaSource2;

public final class NullPlaceFetcher extends CommonUtils {
    public static final NullPlaceFetcher INSTANCE = new NullPlaceFetcher();

    @Nullable
    @Override
    public PlaceAddress awaitResult(@NonNull MediaSource2 source, @NonNull AddressPrediction item) {
        return null;
    }
}
