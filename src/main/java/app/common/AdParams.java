package app.common;

/**
 * The outcome of an account or token request: the account (or the token) when there is one, else
 * an intent for the screen that must run first, else an error code with its message and exception.
 */
public final class AdParams {
    public final Object account;
    public final Object intent;
    public final int code;
    public final Object message;
    public final Object exception;

    public AdParams(Object account) {
        this(account, null, 0, null, null);
    }

    public AdParams(Object account, Object intent, int code, Object message, Object exception) {
        this.account = account;
        this.intent = intent;
        this.code = code;
        this.message = message;
        this.exception = exception;
    }
}
