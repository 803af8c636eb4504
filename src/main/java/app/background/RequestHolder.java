/*
 * Pairs a request manager with the executor on which BridgeCallback dispatches its
 * CallbackRunnable.
 */
package app.background;

import com.bumptech.glide.c_2;

public final class RequestHolder {
    public HandlerExecutor executor;
    public c_2 requestManager;
}
