package app.suggest;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import app.address2.AddressPrediction;

/**
 * A source of address suggestions for what the user has typed so far. Suggestions stay valid
 * until released; releasing one ends the lookup session it belongs to.
 */
public abstract class MediaSource2 {

    /**
     * The kind of place suggested: 0 street addresses, 1 cities, 2 regions. The field's adapter
     * sets it before the first query.
     */
    public int placeType;

    /** The suggestions for a query; called off the main thread, it may wait for the network. */
    @NonNull
    public abstract List<? extends AddressPrediction> suggest(@NonNull String query)
            throws InterruptedException, TimeoutException, ExecutionException;

    /** Done with a suggestion (it was picked, or the list was dismissed). */
    public abstract void release(@NonNull AddressPrediction item);
}
