/*
 * An execution signal whose result is a ContributorKey and which also carries the Position the
 * request was made for, readable through getPosition by whoever holds the signal.
 */
package com.zennezo.ad.executors;

import util.ContributorKey;

import androidx.annotation.NonNull;

public class PositioningExecutionSignal<Result> extends ExecutionSignal<ContributorKey> {

    public final Position position;

    public PositioningExecutionSignal(
            @NonNull BaseRequestExecutor<?, ContributorKey> executor,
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
