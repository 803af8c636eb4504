/*
 * Background loader that calls a fetcher's blocking awaitResult for one prediction and wraps the
 * result in an Outcome. On success the Outcome holds the address, which may be null. On any
 * exception it is built from 500, the exception and an empty string.
 */
package app.address2;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zennezo.utils.Outcome;

import app.build.ResultLoader;
import app.consent2.CommonUtils;

import app.suggest.MediaSource2;

public final class PlaceDetailsLoader extends ResultLoader {
    public final @NonNull CommonUtils fetcher;
    public final @NonNull MediaSource2 source;
    public final @NonNull AddressPrediction prediction;

    public PlaceDetailsLoader(
            @NonNull Context context,
            @NonNull CommonUtils fetcher,
            @NonNull MediaSource2 source,
            @NonNull AddressPrediction prediction
    ) {
        super(context);
        this.fetcher = fetcher;
        this.source = source;
        this.prediction = prediction;
    }

    @NonNull
    @Override
    public Outcome<PlaceAddress> loadInBackground() {
        try {
            // Blocks for as long as the fetcher does; up to a minute with PlaceDetailsFetcher.
            PlaceAddress a = fetcher.awaitResult(source, prediction);
            return new Outcome<>(a);
        } catch (Exception e) {
            return new Outcome<>(500, e, "");
        }
    }
}
