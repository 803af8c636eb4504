/*
 * Outcome that delegates to another Outcome and also carries a list of result bundles; the
 * single-argument form wraps a success Outcome holding Boolean.TRUE.
 */
package app.loaders;

import android.os.Bundle;

import com.zennezo.utils.DelegatingOutcome;
import com.zennezo.utils.Outcome;

import java.util.ArrayList;

public final class ListResultLoaderResult extends DelegatingOutcome {
    public final ArrayList<Bundle> items;

    public ListResultLoaderResult(Outcome outcome, ArrayList<Bundle> items) {
        super(outcome);
        this.items = items;
    }

    public ListResultLoaderResult(ArrayList<Bundle> items) {
        super(new Outcome(Boolean.TRUE));
        this.items = items;
    }
}
