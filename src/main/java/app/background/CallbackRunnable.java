/*
 * Runnable that calls one of two methods on a request's manager: z() for the one-argument
 * constructor and y() for the one that also takes a Throwable.
 */
package app.background;

public final class CallbackRunnable implements Runnable {
    public final int mode;
    public final RequestHolder request;

    public CallbackRunnable(RequestHolder requestHolder) {
        this.mode = 0;
        this.request = requestHolder;
    }

    /**
     * The Throwable is not stored; it only selects mode 1.
     */
    public CallbackRunnable(RequestHolder requestHolder, Throwable th) {
        this.mode = 1;
        this.request = requestHolder;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                this.request.requestManager.z();
                break;
            }
            default: {
                this.request.requestManager.y();
            }
        }
    }
}
