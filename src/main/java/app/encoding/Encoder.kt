package app.encoding

import app.metadata.TypeDescriptor
import app.serialization.Serializer

/**
 * Writes values of a serial form one by one; structures are written through the CompositeEncoder
 * that beginStructure returns.
 */
interface Encoder {
    fun encodeBoolean(value: Boolean)

    fun encodeByte(value: Byte)

    fun encodeShort(value: Short)

    fun encodeInt(value: Int)

    fun encodeLong(value: Long)

    fun encodeFloat(value: Float)

    fun encodeDouble(value: Double)

    fun encodeChar(value: Char)

    fun encodeString(value: String)

    fun encodeEnum(enumDescriptor: TypeDescriptor, index: Int)

    fun encodeInline(descriptor: TypeDescriptor): Encoder

    fun encodeNull()

    fun encodeSerializableValue(serializer: Serializer, value: Any?)

    fun beginStructure(descriptor: TypeDescriptor): CompositeEncoder
}
