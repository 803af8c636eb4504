/*
 * A throwable with an integer code that never records a stack trace: fillInStackTrace returns this
 * for every code value.
 */
package app.async.core;

public final class StatusException extends Throwable {

    public final int code;

    public StatusException(String str, int i) {
        super(str);
        this.code = i;
    }

    @Override
    public final synchronized Throwable fillInStackTrace() {
        switch (code) {
            case 0:
                return this;
            case 1:
                return this;
            default:
                return this;
        }
    }
}
