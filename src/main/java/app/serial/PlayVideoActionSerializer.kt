/*
 * Same shape as the "open" serializer, but for ValueItem under "playVideo", where the single
 * "data" element may be null. Decoding passes the previous value to e, and encoding may leave the
 * element out.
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

object PlayVideoActionSerializer : F_2<ValueItem> {
    override val descriptor: f0_2 =
        f0_2("playVideo", this, 1).apply {
            j("data", true)
        }

    override fun typeParametersSerializers(): Array<b_2<*>> = d0_2.b

    override fun childSerializers(): Array<b_2<*>> = arrayOf(s9.a_2.b(s0_2.a))

    override fun deserialize(decoder: c_2): ValueItem {
        val compositeDecoder = decoder.c(descriptor)
        var slot0 = false
        var local0: String? = null
        var loop = true
        while (loop) {
            when (val index = compositeDecoder.s(descriptor)) {
                -1 -> loop = false
                0 -> {
                    local0 = compositeDecoder.e(descriptor, 0, s0_2.a, local0)
                    slot0 = true
                }
                else -> throw UnknownFieldException(index)
            }
        }
        compositeDecoder.b(descriptor)
        // The mask is 1 only when data appeared, so an absent element gives 0 while an explicit
        // null gives 1, both with a null value.
        return ValueItem(
            if (slot0) 0 or 1 else 0,
            local0
        )
    }

    override fun serialize(encoder: d_2, value: ValueItem) {
        val output = encoder.c(descriptor)
        val shouldEncodeElementDefault = output.f(descriptor)
        // A null value is written only when f(descriptor) returns true; a non-null value is always
        // written.
        if (shouldEncodeElementDefault || value.value != null) {
            output.E(descriptor, 0, s0_2.a, value.value)
        }
        output.b(descriptor)
    }
}
