/*
 * Converts TextItem to and from a structure named "open" with one element, "data". Decoding reads
 * element indices until -1, stores the string and notes that it appeared; encoding always writes
 * the text.
 */
package app.serial

import kotlinx.serialization.UnknownFieldException

import app.serialization.b_2

import u9.c_2
import u9.d_2

import v9.F_2
import v9.d0_2
import v9.f0_2
import v9.s0_2

object OpenActionSerializer : F_2<TextItem> {
    override val descriptor: f0_2 =
        f0_2("open", this, 1).apply {
            j("data", false)
        }

    override fun typeParametersSerializers(): Array<b_2<*>> = d0_2.b

    override fun childSerializers(): Array<b_2<*>> = arrayOf(s0_2.a)

    override fun deserialize(decoder: c_2): TextItem {
        val compositeDecoder = decoder.c(descriptor)
        var slot0 = false
        var local0: String? = null
        var loop = true
        while (loop) {
            when (val index = compositeDecoder.s(descriptor)) {
                -1 -> loop = false
                0 -> {
                    local0 = compositeDecoder.x(descriptor, 0)
                    slot0 = true
                }
                else -> throw UnknownFieldException(index)
            }
        }
        compositeDecoder.b(descriptor)
        return TextItem(
            if (slot0) 0 or 1 else 0,
            local0
        )
    }

    override fun serialize(encoder: d_2, value: TextItem) {
        val output = encoder.c(descriptor)
        output.B(descriptor, 0, value.text)
        output.b(descriptor)
    }
}
