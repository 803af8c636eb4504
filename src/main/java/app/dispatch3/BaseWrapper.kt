/*
 * Holds one untyped target and a frozen flag, and uses the target in one of two roles depending on
 * which members are called. As an executor, submit wraps its arguments in a DispatchRunnable of
 * kind 0 and runs it unless frozen. As a PcUiParser, the write methods add decimal text or single
 * chars to the parser's buffer. The companion configures an HTTPS POST connection and later closes
 * its streams and the connection. Callers must pass a target matching the methods they call, or
 * the casts throw ClassCastException.
 */
package app.dispatch3

import android.util.Log
import app.cancel.PcUiParser
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import javax.net.ssl.HttpsURLConnection

/**
 * A target with one flag. Ad configs keep their OMID settings in one (frozen = OMID on, target =
 * the allowed vendors; AdConfigBuilder starts it on with no vendor list); over a PcUiParser it
 * writes numbers and text into the parser's buffer. closeAll/configurePostConnection serve the
 * event upload of DispatchRunnable kind 0.
 */
open class BaseWrapper {

    /**
     * An ExecutorService for submit or a PcUiParser for the write methods; no constructor checks
     * which.
     */
    @JvmField
    var target: Any? = null

    /**
     * While true, submit drops its task; the PcUiParser constructor sets it and reset clears it.
     */
    @JvmField
    var frozen: Boolean = false

    constructor(target: Any?) {
        this.target = target
    }

    constructor(writer: PcUiParser) {
        this.target = writer
        frozen = true
    }

    constructor()

    fun isFrozen(): Boolean = frozen

    fun reset() {
        frozen = false
    }

    /**
     * The runnable is built before the lock is taken. Inside the lock, an InternalError or
     * RuntimeException from execute, such as a task rejected by a shut-down executor, is logged
     * and swallowed, so the caller never sees it.
     */
    fun submit(memberId: String, detail: String?, payload: String?) {
        val dispatchRunnable = DispatchRunnable(0, this, memberId, detail, payload)
        synchronized<Unit>(this) {
            try {
                if (!frozen) {
                    (target as ExecutorService).execute(dispatchRunnable)
                }
            } catch (ie: InternalError) {
                Log.e("b", "Internal error in executing the thread", ie)
                if (ie.getLocalizedMessage()!!.contains("shutdown")) {
                    Log.e("b", "Got the shutdown signal", ie)
                }
            } catch (re: RuntimeException) {
                Log.e("b", "Error running the thread", re)
            }
        }
    }

    /**
     * Writes the signed decimal form, so byte -1 becomes the two chars "-1".
     */
    fun writeByte(b: Byte) {
        (target as PcUiParser).append(java.lang.Long.toString(b.toLong()))
    }

    fun writeChar(c: Char) {
        val em = target as PcUiParser
        // Grows the buffer by at least one slot, then stores the char at count and advances count;
        // the other writers go through append instead.
        em.ensureCapacity(em.count, 1)
        (em.data as CharArray)[em.count++] = c
    }

    fun writeInt(value: Int) {
        (target as PcUiParser).append(java.lang.Long.toString(value.toLong()))
    }

    fun writeLong(value: Long) {
        (target as PcUiParser).append(java.lang.Long.toString(value))
    }

    fun writeRaw(str: String) {
        (target as PcUiParser).append(str)
    }

    fun writeShort(s: Short) {
        (target as PcUiParser).append(java.lang.Long.toString(s.toLong()))
    }

    fun onStart() {}

    fun onStop() {}

    companion object {
        @JvmField
        var instance: BaseWrapper? = null

        @JvmStatic
        fun closeAll(
            bufferedInputStream: BufferedInputStream?,
            bufferedOutputStream: BufferedOutputStream?,
            urlConnection: HttpsURLConnection?
        ) {
            // Output closes before input, and each close has its own try, so one failure still
            // lets the rest close; errors are only logged.
            try {
                bufferedOutputStream?.close()
            } catch (re: RuntimeException) {
                Log.e("b", "Unable to close the out stream", re)
            } catch (e: IOException) {
                Log.e("b", "Unable to close the out stream", e)
            }
            try {
                bufferedInputStream?.close()
            } catch (re: RuntimeException) {
                Log.e("b", "Unable to close the in stream", re)
            } catch (e: IOException) {
                Log.e("b", "Unable to close the in stream", e)
            }
            try {
                urlConnection!!.disconnect()
            } catch (re: RuntimeException) {
                Log.e("b", "Unable to close the url connection", re)
            }
        }

        @JvmStatic
        fun configurePostConnection(urlConnection: HttpsURLConnection, str: String): Boolean {
            // Returns true once connect succeeds, or false after logging an IOException; a
            // RuntimeException from the setters is not caught.
            return try {
                // Both timeouts are 10000 ms, that is 10 seconds.
                urlConnection.readTimeout = 10000
                urlConnection.connectTimeout = 10000
                urlConnection.doInput = true
                urlConnection.doOutput = true
                // A chunk length of 0 selects the default chunk size, so the body streams without
                // a fixed Content-Length.
                urlConnection.setChunkedStreamingMode(0)
                urlConnection.requestMethod = "POST"
                urlConnection.setRequestProperty("Content-Type", "application/json")
                // The str argument becomes the x-api-key header value.
                urlConnection.setRequestProperty("x-api-key", str)
                urlConnection.connect()
                true
            } catch (e: IOException) {
                Log.e("b", "Error in setting the connection parameter:", e)
                false
            }
        }
    }
}
