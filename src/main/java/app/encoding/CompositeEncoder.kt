/*
 * Writes the elements of one structure. Each encode…Element call writes a single value for the
 * element at that index of the descriptor. beginElementStructure opens a nested structure, which
 * its own endStructure closes, and encodeInlineElement hands back a plain Encoder for one element.
 */
package app.encoding

import app.metadata.TypeDescriptor
import app.serialization.Serializer

/**
 * Writes the elements of a structure, each by its descriptor and index, until endStructure.
 */
interface CompositeEncoder {
    fun encodeBooleanElement(descriptor: TypeDescriptor, index: Int, value: Boolean)

    fun encodeByteElement(descriptor: TypeDescriptor, index: Int, value: Byte)

    fun encodeShortElement(descriptor: TypeDescriptor, index: Int, value: Short)

    /**
     * Unlike its siblings, this method takes the index and value first and the descriptor last, so
     * arguments must be passed in this order.
     */
    fun encodeIntElement(index: Int, value: Int, descriptor: TypeDescriptor)

    fun encodeLongElement(descriptor: TypeDescriptor, index: Int, value: Long)

    fun encodeFloatElement(descriptor: TypeDescriptor, index: Int, value: Float)

    fun encodeDoubleElement(descriptor: TypeDescriptor, index: Int, value: Double)

    fun encodeCharElement(descriptor: TypeDescriptor, index: Int, value: Char)

    fun encodeStringElement(descriptor: TypeDescriptor, index: Int, value: String)

    fun encodeInlineElement(descriptor: TypeDescriptor, index: Int): Encoder

    fun beginElementStructure(descriptor: TypeDescriptor, index: Int): CompositeEncoder

    fun endStructure(descriptor: TypeDescriptor)

    fun shouldEncodeElement(descriptor: TypeDescriptor): Boolean

    fun encodeSerializableElement(descriptor: TypeDescriptor, index: Int, serializer: Serializer, value: Any?)

    fun encodeNullableSerializableElement(descriptor: TypeDescriptor, index: Int, serializer: Serializer, value: Any?)
}
