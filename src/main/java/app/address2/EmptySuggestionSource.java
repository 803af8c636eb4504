/*
 * Singleton suggestion source that returns the same empty list for every query and does nothing on
 * release, so a filter using it shows an empty list.
 */
package app.address2;

import androidx.annotation.NonNull;

import app.suggest.MediaSource2;

import java.util.Collections;
import java.util.List;

public final class EmptySuggestionSource extends MediaSource2{
    public static final EmptySuggestionSource INSTANCE = new EmptySuggestionSource();

    /**
     * Collections.emptyList() is immutable, so callers cannot add to this shared list.
     */
    public static final List<AddressPrediction> EMPTY_RESULTS = Collections.emptyList();

    @NonNull
    @Override
    public List<? extends AddressPrediction> suggest(@NonNull String query) {
        return EMPTY_RESULTS;
    }

    @Override
    public void release(@NonNull AddressPrediction item) {

    }

    /**
     * The private constructor keeps INSTANCE as the only instance.
     */
    private EmptySuggestionSource() {
    }
}
