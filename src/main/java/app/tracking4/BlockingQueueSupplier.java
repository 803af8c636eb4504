/*
 * Supplies a new bounded LinkedBlockingQueue, holding at most 128 elements, on each call.
 */
package app.tracking4;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Supplier;

public final class BlockingQueueSupplier implements Supplier {
    @Override
    public final Object get() {
        return new LinkedBlockingQueue(128);
    }
}
