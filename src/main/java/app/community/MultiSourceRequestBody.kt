/*
 * Writes one request body from whichever source its type code selects: an operation written under
 * operationName, variables and query, another RequestBody, a gzipped Request body, a File or a
 * ByteString. contentLength, contentType and writeTo each switch on the same code and cast source
 * to the matching class. A source of the wrong class therefore fails with ClassCastException at
 * the first of these calls. In writeTo, code 4 and any unknown code take the ByteString path.
 */
package app.community

import java.io.File
import java.io.FileInputStream
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import okio.ByteString
import okio.GzipSink
import okio.buffer
import okio.source

/**
 * Request body whose content comes from one of several sources, selected by [type].
 */
class MultiSourceRequestBody : RequestBody {

    @JvmField
    val type: Int

    @JvmField
    val source: Any?

    @JvmField
    val mediaType: Any?

    constructor(type: Int, source: Any?, mediaType: Any?) : super() {
        this.type = type
        this.source = source
        this.mediaType = mediaType
    }

    /**
     * Sets the same fields as the first constructor with the parameters in another order, and
     * types mediaType as MediaType; the first constructor accepts any mediaType, and a value that
     * is not a MediaType fails only when contentType casts it.
     */
    constructor(mediaType: MediaType?, source: Any?, type: Int) : super() {
        this.type = type
        this.mediaType = mediaType
        this.source = source
    }

    constructor(operation: G2.e_2, contentType: MediaType) : super() {
        this.type = TYPE_APOLLO_OPERATION
        this.source = operation
        this.mediaType = contentType
    }

    /**
     * A value of -1 tells OkHttp the length is unknown. The Request case returns it because the
     * gzipped size is only known after writing, and the operation case gets the same value from
     * the base class.
     */
    override fun contentLength(): Long {
        return when (type) {
            TYPE_FILE ->
                (source as File).length()
            TYPE_BYTE_STRING ->
                (source as ByteString).size.toLong()
            TYPE_REQUEST_SOURCE ->
                (source as RequestBody).contentLength()
            TYPE_REQUEST ->
                -1L
            else ->
                super.contentLength()
        }
    }

    override fun contentType(): MediaType? {
        return when (type) {
            TYPE_APOLLO_OPERATION ->
                mediaType as MediaType?
            TYPE_REQUEST -> {
                val request = source as Request
                val body = request.body
                body?.contentType() ?: mediaType as MediaType?
            }
            else ->
                mediaType as MediaType?
        }
    }

    override fun writeTo(sink: BufferedSink) {
        when (type) {
            TYPE_APOLLO_OPERATION -> {
                val writer = H2.a_2(sink)
                val customScalarAdapters = G2.c_2.a
                val operation = source as G2.e_2
                // These calls write the names operationName, variables and query in that order,
                // with values taken from the operation and the custom scalar adapters; reordering
                // them changes the body sent.
                writer.u()
                writer.x("operationName")
                writer.G(operation.name())
                writer.x("variables")
                writer.u()
                operation.b(writer, customScalarAdapters)
                writer.O()
                writer.x("query")
                writer.G(operation.a())
                writer.O()
            }
            TYPE_REQUEST_SOURCE ->
                (source as RequestBody).writeTo(sink)
            TYPE_REQUEST -> {
                // The wrapped sink is closed once the request's body has been written
                val buffer = GzipSink(sink).buffer()
                buffer.use { (source as Request).body?.writeTo(it) }
            }
            // A fresh stream is opened on every write and closed by use, so the same body can be
            // written more than once.
            TYPE_FILE ->
                FileInputStream(source as File).source().use { sink.writeAll(it) }
            else ->
                sink.write(source as ByteString)
        }
    }

    private companion object {
        const val TYPE_APOLLO_OPERATION = 0
        const val TYPE_REQUEST_SOURCE = 1
        const val TYPE_REQUEST = 2
        const val TYPE_FILE = 3
        const val TYPE_BYTE_STRING = 4
    }
}
