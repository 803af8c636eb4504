package support

import bytes.ByteSequence
import okio.Options

object OptionsFactory {
    /** The encoded names as okio options, for selecting one of them while reading. */
    @JvmStatic
    fun of(encoded: Array<ByteSequence?>): Options = Options.of(*Array(encoded.size) { encoded[it]!!.bytes })
}
