package app.errormap;

import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;

import java.net.UnknownHostException;
import java.util.HashMap;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

/**
 * The failure kind of a playback error's cause, looked up by the cause's exact class. Only the
 * classes whose kind is plain from the kind's name are listed; any other cause is a technical
 * error (270100).
 */
public final class ErrorMappings {
    public static final HashMap<Class<?>, ErrorType> BY_EXCEPTION = new HashMap<>();

    static {
        BY_EXCEPTION.put(HttpDataSource.InvalidResponseCodeException.class, ErrorType.INVALID_RESPONSE_CODE);
        BY_EXCEPTION.put(MediaCodecRenderer.DecoderInitializationException.class, ErrorType.DECODER_INIT_ERROR);
        BY_EXCEPTION.put(UnknownHostException.class, ErrorType.UNKNOWN_HOST);
        BY_EXCEPTION.put(SSLException.class, ErrorType.BAD_MANIFEST_SSL);
        BY_EXCEPTION.put(SSLHandshakeException.class, ErrorType.BAD_MANIFEST_SSL);
    }

    private ErrorMappings() {
    }
}
