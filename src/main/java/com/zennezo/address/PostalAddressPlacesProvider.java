/*
 * Offers address suggestions and turns a chosen one into a Place, using a single
 * PlacesAddressFactory that initialize gives the context. newAutocomplete wraps the factory's
 * source: each query sets the source's place type from getType, and every prediction it returns is
 * wrapped in a PredictionSuggestion that keeps it. newResolver wraps the factory's fetcher, which
 * takes that autocomplete's source and the suggestion's prediction and yields a PlaceAddress that
 * is copied field by field into a Place.
 */
package com.zennezo.address;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.address2.AddressPrediction;
import app.address2.PlaceAddress;
import app.address2.PlacesAddressFactory;
import app.suggest.MediaSource2;

/**
 * Google Places behind the postal address form: the suggestions and place details come from the
 * Places source and fetcher of {@link PlacesAddressFactory}.
 */
final class PostalAddressPlacesProvider extends PlacesProvider {

    /**
     * One factory for the provider's life; every autocomplete's source and every resolver's
     * fetcher come from it.
     */
    private final PlacesAddressFactory factory = new PlacesAddressFactory(null);

    @Override
    public void initialize(@NonNull Context context) {
        factory.initPlaces(context);
    }

    @NonNull
    @Override
    public Autocomplete newAutocomplete() {
        return new PlacesAutocomplete(factory.getBannerStyle());
    }

    @NonNull
    @Override
    public Resolver newResolver() {
        return new PlacesResolver(factory.getOptionsBuilder());
    }

    /**
     * A suggestion that keeps the Places prediction it came from, for the place lookup.
     */
    static final class PredictionSuggestion extends AddressSuggestion {
        final AddressPrediction prediction;

        PredictionSuggestion(@NonNull AddressPrediction prediction) {
            // The shown texts come from the prediction's primary and secondary text, and the
            // prediction itself is kept so the resolver can look it up later.
            super(String.valueOf(prediction.primaryText),
                    prediction.prediction.getSecondaryText(null).toString(),
                    prediction.toString());
            this.prediction = prediction;
        }
    }

    static final class PlacesAutocomplete extends Autocomplete {
        final MediaSource2 source;

        PlacesAutocomplete(@NonNull MediaSource2 source) {
            this.source = source;
        }

        @NonNull
        @Override
        public List<AddressSuggestion> getAutocompleteSuggestions(@NonNull String query) throws Exception {
            // The Places source filters by the same type codes (address, cities, regions).
            source.placeType = getType();
            // The place type was set on the source just before this call, so each query uses this
            // autocomplete's current type; the suggestions keep the order of the predictions.
            List<? extends AddressPrediction> predictions = source.suggest(query);
            List<AddressSuggestion> suggestions = new ArrayList<>(predictions.size());
            for (AddressPrediction prediction : predictions) {
                suggestions.add(new PredictionSuggestion(prediction));
            }
            return suggestions;
        }

        @Override
        public void invalidate(@NonNull AddressSuggestion suggestion) {
            // Only suggestions made here hold a prediction to release; any other kind is ignored.
            if (suggestion instanceof PredictionSuggestion) {
                source.release(((PredictionSuggestion) suggestion).prediction);
            }
        }
    }

    static final class PlacesResolver extends Resolver {
        final app.consent2.CommonUtils fetcher;

        PlacesResolver(@NonNull app.consent2.CommonUtils fetcher) {
            this.fetcher = fetcher;
        }

        @Nullable
        @Override
        public Place getPlace(@NonNull Autocomplete autocomplete, @NonNull AddressSuggestion suggestion) throws Exception {
            // Both must come from this provider, since the lookup needs the source and the
            // prediction they carry; a suggestion or autocomplete of another kind gives no place.
            if (!(autocomplete instanceof PlacesAutocomplete) || !(suggestion instanceof PredictionSuggestion)) {
                return null;
            }
            // A null address from the fetcher ends the lookup with no place rather than an empty
            // one.
            PlaceAddress address = fetcher.awaitResult(((PlacesAutocomplete) autocomplete).source,
                    ((PredictionSuggestion) suggestion).prediction);
            if (address == null) {
                return null;
            }
            Place place = new Place();
            place.street = address.streetAddress;
            place.setPostalCode(address.postalCode);
            place.setCity(address.locality);
            place.setRegion(address.adminArea);
            place.setCountry(address.country);
            // Attributions are set only when the address has some; each is copied with its text
            // alone.
            if (address.attributions != null) {
                List<Attribution> attributions = new ArrayList<>(address.attributions.size());
                for (app.address2.Attribution attribution : address.attributions) {
                    attributions.add(new Attribution(attribution.text));
                }
                place.setAttributions(attributions);
            }
            return place;
        }
    }
}
