package com.zennezo.ad.executors;

import android.util.Pair;
import androidx.annotation.NonNull;

/**
 * A signal that also carries the Position of the requested ad. Its result type is always
 * Pair, whatever Result is.
 */
public class PositioningExecutionSignal<Result> extends ExecutionSignal<Pair> {

    public final Position position;

    public PositioningExecutionSignal(
            @NonNull BaseRequestExecutor<?, Pair> executor,
            @NonNull Position position
    ) {
        super(executor);
        this.position = position;
    }

    @NonNull
    public Position getPosition() {
        return position;
    }
}
