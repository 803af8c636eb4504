/*
 * Turns an HTTP response body into nothing: a body that is present is closed so its resources are
 * released, and null is returned either way, including for a null body.
 */
package app.io;

import java.io.Closeable;
import java.io.IOException;

import kotlin.io.CloseableKt;
import okhttp3.ResponseBody;


public final class CloseableConverter implements Converter<ResponseBody, Void> {
    @Override
    public Void convert(final ResponseBody value) throws IOException {
        if (value != null) {
            Closeable closeable = value;
            Throwable throwable = null;
            try {
                value.close();
            } catch (Throwable th) {
                throwable = th;
                throw th;
            } finally {
                CloseableKt.closeFinally(closeable, throwable);
            }
        }
        return null;
    }
}
