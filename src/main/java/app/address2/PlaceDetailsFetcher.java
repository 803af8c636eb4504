/*
 * Resolves one autocomplete prediction into a PlaceAddress by fetching the place's ID and address
 * components from the Places client, blocking for up to one minute. If the prediction's session
 * has not expired, it first releases that session through the given source and sends its token
 * with the fetch. An expired session sends no token. Component types are mapped to address fields,
 * and place attributions are copied as Attribution objects. A missing response, place or component
 * list yields null.
 */
package app.address2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import app.consent2.CommonUtils;

import app.suggest.MediaSource2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class PlaceDetailsFetcher extends CommonUtils {
    public final PlacesClient placesClient;

    public PlaceDetailsFetcher(@NonNull PlacesClient placesClient) {
        this.placesClient = placesClient;
    }

    @Nullable
    @Override
    public PlaceAddress awaitResult(@NonNull MediaSource2 source, @NonNull AddressPrediction item)
            throws InterruptedException, TimeoutException, ExecutionException {
        final List<Place.Field> placesRequestedFields;
        placesRequestedFields = Arrays.asList(
                Place.Field.ID,
                Place.Field.ADDRESS_COMPONENTS);
        final String placeId = item.prediction.getPlaceId();
        final AutocompleteSessionToken sessionToken;

        // item.session must be non-null. Its lock guards expiryMillis, which release sets to
        // Long.MIN_VALUE. Example: a session created at time T expires at T+120000. A fetch at
        // T+60000 finds it live, releases it and uses its token. A second fetch for another
        // prediction from the same session then reads Long.MIN_VALUE, treats it as expired and
        // sends no token.
        TimedSessionToken session = item.session;
        boolean expired = false;
        synchronized (session.lock) {
            if (System.currentTimeMillis() > session.expiryMillis) {
                expired = true;
            }
        }
        if (!expired) {
            // Release resources associated with the current session.
            source.release(item);
            sessionToken = session.token;
        } else {
            // A null token makes the fetch a standalone request outside any autocomplete session.
            sessionToken = null;
        }

        FetchPlaceRequest placeRequest = FetchPlaceRequest.builder(placeId, placesRequestedFields)
                .setSessionToken(sessionToken)
                .build();
        // Tasks.await throws TimeoutException after one minute, ExecutionException if the task
        // fails, and IllegalStateException on the main thread. The checked exceptions propagate to
        // the caller.
        FetchPlaceResponse response = Tasks.await(placesClient.fetchPlace(placeRequest), 1, TimeUnit.MINUTES);
        if (response != null) {
            final Place place = response.getPlace();
            if (place != null) {
                PlaceAddress a = new PlaceAddress();
                AddressComponents components = place.getAddressComponents();
                if (components != null) {
                    List<AddressComponent> listComponents = components.asList();
                    for (AddressComponent c : listComponents) {
                        List<String> types = c.getTypes();
                        String value = c.getName();
                        // A component can list several types, such as "locality" and "political";
                        // each recognized type assigns its field and the rest are ignored. A later
                        // component of the same type overwrites an earlier one.
                        for (String type : types) {
                            switch (type) {
                                case "administrative_area_level_1":
                                    a.adminArea = value;
                                    a.adminAreaShortName = c.getShortName();
                                    break;
                                case "locality":
                                    a.locality = value;
                                    break;
                                case "country":
                                    a.country = value;
                                    break;
                                case "postal_code":
                                    a.postalCode = value;
                                    break;
                                case "street_address":
                                    a.streetAddress = value;
                                    break;
                            }
                        }
                    }
                    // Attributions are read only when components exist; a null list leaves the
                    // field null.
                    List<String> attributions = place.getAttributions();
                    if (attributions != null) {
                        ArrayList<Attribution> list = new ArrayList<>(attributions.size());
                        for (String s : attributions) {
                            Attribution attribution = new Attribution(s);
                            list.add(attribution);
                        }
                        a.attributions = list;
                    }
                    // The return sits inside the components check, so a place without address
                    // components gives null even if it has attributions.
                    return a;
                }
            }
        }
        return null;
    }
}
