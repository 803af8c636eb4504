package app.address2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.libraries.places.api.model.AutocompletePrediction;

/**
 * One address suggestion: the Places prediction it came from, the autocomplete session that
 * produced it (reused when its details are fetched), and the texts that the lists show.
 */
public final class AddressPrediction {
    @NonNull
    public final AutocompletePrediction prediction;
    @NonNull
    public final TimedSessionToken session;
    /** The first line of the suggestion, e.g. the street address; what an input shows once picked. */
    @Nullable
    public final String primaryText;
    /** The whole suggestion, e.g. street, city and state. */
    @Nullable
    public final String fullText;

    public AddressPrediction(@NonNull AutocompletePrediction prediction, @NonNull TimedSessionToken session,
                             @Nullable String primaryText, @Nullable String fullText) {
        this.prediction = prediction;
        this.session = session;
        this.primaryText = primaryText;
        this.fullText = fullText;
    }

    /** The list's text for the suggestion: the whole of it. */
    @Override
    public String toString() {
        return fullText != null ? fullText : String.valueOf(primaryText);
    }
}
