/*
 * An OkHttp request body that streams the content behind an Android uri through a ContentResolver.
 * writeTo opens a new input stream on each call and copies it into the sink. When lengthKnown is
 * set, contentLength asks the file descriptor for a size, falls back to counting the stream's
 * bytes, and caches the result under a lock. Otherwise it reports -1, meaning the length is
 * unknown.
 */
package app.community;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import app.log.CrashLog;

import com.zennezo.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public final class UriRequestBody extends RequestBody {

    public final MediaType mediaType;
    public final ContentResolver resolver;
    public final Uri uri;
    public final boolean lengthKnown;

    public final Object lock = new Object();
    /**
     * Long.MIN_VALUE marks a length not yet computed, because -1 is a valid cached answer.
     */
    public long cachedLength = Long.MIN_VALUE;

    public UriRequestBody(Uri uri,
                          @NonNull String contentType,
                          ContentResolver resolver,
                          boolean lengthKnown) {
        this.mediaType = MediaType.get(contentType);
        this.resolver = resolver;
        this.uri = uri;
        this.lengthKnown = lengthKnown;
    }

    public static long getFileSize(ContentResolver resolver, Uri uri) {
        // Stays -1 when the resolver gives no descriptor or throws; getStatSize also returns -1
        // for descriptors without a known size, such as pipes.
        long imageLength = -1L;
        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = resolver.openFileDescriptor(uri, "r");
            if (descriptor != null) {
                imageLength = descriptor.getStatSize();
            }
        }
        catch (Exception e) {
            CrashLog.logErrorWithCause("UriRequestBody", "Unable to retrieve file size", e);
        }
        finally {
            CommonUtils.closeQuietly(descriptor);
        }
        return imageLength;
    }

    public static long getStreamSize(ContentResolver resolver, Uri uri) {
        InputStream in = null;
        try {
            in = resolver.openInputStream(uri);
            if (in != null) {
                // Counts bytes by reading the whole stream in 1024-byte chunks; for example, a
                // 2500-byte image takes reads of 1024, 1024 and 452.
                long inputStreamLength = 0L;
                int size;
                int BUFFER_SIZE = 1024;
                byte[] buffer = new byte[BUFFER_SIZE];
                while ((size = in.read(buffer)) != -1) {
                    inputStreamLength += size;
                }
                return inputStreamLength;
            }
            // A null stream from the resolver means no size.
            return -1L;
        }
        catch (Exception e) {
            CrashLog.logErrorWithCause("UriRequestBody", "Unable to retrieve stream size", e);
            return -1L;
        }
        finally {
            CommonUtils.closeQuietly(in);
        }
    }

    @Override
    public final MediaType contentType() {
        return mediaType;
    }

    @Override
    public final long contentLength() {
        if (!lengthKnown) {
            return -1L;
        }

        synchronized (lock) {
            // Only the first call does the work; later calls return the cached value, including a
            // cached -1.
            if (cachedLength == Long.MIN_VALUE) {
                cachedLength = getFileSize(resolver, uri);
                // A negative size from the descriptor triggers the slower full-stream count.
                if (cachedLength < 0) {
                    cachedLength = getStreamSize(resolver, uri);
                }
            }

            return cachedLength;
        }
    }

    @Override
    public final void writeTo(@NonNull BufferedSink sink) throws IOException {
        Source source = null;
        try {
            // A new stream is opened on every call, so the body can be written more than once.
            source = Okio.source(resolver.openInputStream(uri));
            sink.writeAll(source);
        }
        finally {
            CommonUtils.closeQuietly(source);
        }
    }
}
